/*
 * Edits one profile field, chosen by the int extra "key", and returns the typed text to the
 * caller. onCreate stores that value in type and sets the title and hint to match. okClick reads
 * type again to pick the result code. The text always goes back under the "content" extra.
 */
package com.android.rufan.listen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.rufan.listen.R;
import com.githang.statusbar.StatusBarCompat;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 编辑资料
 */
@ContentView(R.layout.activity_set_edit)
public class SetEditActivity extends BaseActivity {
    @ViewInject(R.id.set_edit_title_text)
    private TextView set_edit_title_text;
    @ViewInject(R.id.set_edit_content_edit)
    private EditText set_edit_content_edit;

    //编辑项类型：11 职业，22 现居地，33 个性签名，55 昵称
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarCompat.setStatusBarColor(SetEditActivity.this, ContextCompat.getColor(this, R.color.color_340851));//跟状态栏颜色一致
        //获取intent
        type = getIntent().getIntExtra("key", 0);

        // Any other value, including the default 0 when "key" is absent, leaves the layout's own
        // title and hint unchanged.
        if (type == 11) {
            set_edit_title_text.setText("输入职业");
            set_edit_content_edit.setHint("请输入职业...");
        } else if (type == 22) {
            set_edit_title_text.setText("输入现居地");
            set_edit_content_edit.setHint("请输入现居地...");
        } else if (type == 33) {
            set_edit_title_text.setText("输入个性签名");
            set_edit_content_edit.setHint("请输入个性签名...");
        } else if (type == 55) {
            set_edit_title_text.setText("输入昵称");
            set_edit_content_edit.setHint("请输入昵称...");
        }
    }

    /**
     * Closes without calling setResult, so the caller receives no "content" extra.
     */
    @Event(value = {R.id.back_linear}, type = View.OnClickListener.class)
    private void backClick(View view) {
        finish();
    }

    /**
     * Each field has its own result code, made by repeating the type's first digit three times.
     * For example, 11 gives 111 and 55 gives 555. The caller tells the fields apart only by this
     * code, since the extra name is the same for all four.
     */
    @Event(value = {R.id.set_edit_ok_btn})
    private void okClick(View view) {
        // If type matches none of the four branches, the button does nothing and the screen stays
        // open.
        if (type == 11) {
            String content = set_edit_content_edit.getText().toString();
            // Empty text skips setResult and still finishes, so the caller gets Android's default
            // cancelled result with no data.
            if (!TextUtils.isEmpty(content)) {
                Intent intent = new Intent();
                intent.putExtra("content", set_edit_content_edit.getText().toString());
                setResult(111, intent);
            }
            finish();
        } else if (type == 22) {
            String content = set_edit_content_edit.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                Intent intent = new Intent();
                intent.putExtra("content", set_edit_content_edit.getText().toString());
                setResult(222, intent);
            }
            finish();
        } else if (type == 33) {
            String content = set_edit_content_edit.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                Intent intent = new Intent();
                intent.putExtra("content", set_edit_content_edit.getText().toString());
                setResult(333, intent);
            }
            finish();
        } else if (type == 55) {
            String content = set_edit_content_edit.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                Intent intent = new Intent();
                intent.putExtra("content", set_edit_content_edit.getText().toString());
                setResult(555, intent);
            }
            finish();
        }
    }
}
