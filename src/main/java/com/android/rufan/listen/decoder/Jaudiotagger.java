/*
 * Reads MP3 metadata from the file at pathName through the jaudiotagger library. getHead,
 * getTotalTime and getMp3StartByte each parse the file again and store the result in the shared
 * mp3File field. getContent and getCoverImg only read that stored field, so one of the three
 * parsing methods must be called first. Each public method catches every exception, prints it, and
 * falls back to "", null or 0 instead of throwing.
 */
package com.android.rufan.listen.decoder;

import android.util.Log;

import java.io.File;

import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.audio.mp3.MP3AudioHeader;
import org.jaudiotagger.audio.mp3.MP3File;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;
import org.jaudiotagger.tag.images.Artwork;

/**
 * jaudiotagger
 *
 */
public class Jaudiotagger {

    private final String myTag = "Jaudiotagger";
    public String pathName;
    public String toFolder;
    public String mp3Name;

    public MP3File mp3File;



    public Jaudiotagger(String pathName) {
        this.pathName = pathName;
    }

    /**
     * Both values stay public and are kept along with the joined path, but only pathName is read
     * when parsing.
     */
    public Jaudiotagger(String folder, String mp3Name) {
        this.toFolder = folder;
        this.mp3Name = mp3Name;
        // The parts are joined with no separator added, so folder must end with one:
        // "/sdcard/music/" and "a.mp3" give "/sdcard/music/a.mp3".
        pathName = toFolder + mp3Name;

    }

    /**
     * 获取歌曲名称，歌手，专辑名称，年份
     * @return 标签信息，没有标签或出错时为空字符串
     */
    public String getContent() {
        try {
            // mp3File is only set by getHead, getTotalTime or getMp3StartByte. Before one of these
            // runs, this returns "".
            if (mp3File != null) {
                // ID3v1 is checked first, so a file carrying both tag versions always takes this
                // branch, and the ID3v2 branch runs only for files without a v1 tag.
                if (mp3File.hasID3v1Tag()) {
                    Tag tag = mp3File.getTag();
                    StringBuffer sbf = new StringBuffer();
                    sbf.append("歌手：" + tag.getFirst(FieldKey.ARTIST) + "\n");
                    sbf.append("专辑名：" + tag.getFirst(FieldKey.ALBUM) + "\n");
                    sbf.append("歌名：" + tag.getFirst(FieldKey.TITLE) + "\n");
                    sbf.append("年份：" + tag.getFirst(FieldKey.YEAR));
                    Log.d(myTag,sbf.toString());

                    return sbf.toString();
                }
                if (mp3File.hasID3v2Tag()) {
                    Tag tag = mp3File.getTag();

                    StringBuffer sbf = new StringBuffer();
                    sbf.append("歌手：" + tag.getFirst(FieldKey.ARTIST)+ "\n");
                    sbf.append("专辑名：" + tag.getFirst(FieldKey.ALBUM)+ "\n");
                    sbf.append("歌名：" + tag.getFirst(FieldKey.TITLE)+ "\n");
                    sbf.append("年份：" + tag.getFirst(FieldKey.YEAR));
                    Log.d(myTag, sbf.toString());

                    return sbf.toString();

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";


    }

    /**
     * 获取音乐内置图片
     * @return 图片数据，没有时为 null
     */
    public byte[] getCoverImg() {
        try {
            Artwork artwork;
            if (mp3File != null) {
                // Cover art is taken only from the ID3v2 tag, so a file with just an ID3v1 tag
                // gives null.
                if (mp3File.hasID3v2Tag()) {
                    Tag tag = mp3File.getID3v2Tag();
                    artwork = tag.getFirstArtwork();
                    if (artwork != null) {
                        return artwork.getBinaryData();
                    } else {
                        return null;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 获取音乐的头部信息
     */
    public String getHead() {
        String content = "";
        try {
            File f = new File(pathName);
            // The cast throws for files the library reads as another format. mp3File is then left
            // unchanged, holding whatever an earlier successful parse stored, and the method
            // returns "".
            mp3File = (MP3File) AudioFileIO.read(f);
            MP3AudioHeader audioHead = mp3File.getMP3AudioHeader();

            StringBuffer sbf = new StringBuffer();
            sbf.append("长度: " + audioHead.getTrackLength() + "\n");
            sbf.append("比特率: " + audioHead.getBitRate() + "\n");
            sbf.append("编码器: " + audioHead.getEncoder() + "\n");
            sbf.append("格式: " + audioHead.getFormat() + "\n");
            sbf.append("声道: " + audioHead.getChannels() + "\n");
            sbf.append("采样率: " + audioHead.getSampleRate() + "\n");
            sbf.append("MPEG: " + audioHead.getMpegLayer() + "\n");
            sbf.append("MP3起始字节: " + audioHead.getMp3StartByte() + "\n");
            sbf.append("精确的长度: " + audioHead.getPreciseTrackLength() + "\n");
            sbf.append("帧数：" + audioHead.getNumberOfFrames() + "\n");
            sbf.append("编码类型：" + audioHead.getEncodingType() + "\n");
            sbf.append("MPEG版本:" + audioHead.getMpegVersion() + "\n");

            Log.d(myTag, sbf.toString());
            content = sbf.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return content;
    }

    /**
     * 获取音频的总时长
     * @return 时长（秒），出错时为 0
     */
    public int getTotalTime(){
        try {
            File f = new File(pathName);
            mp3File = (MP3File) AudioFileIO.read(f);
            MP3AudioHeader audioHead = mp3File.getMP3AudioHeader();
            // Errors also return 0, so a failed read looks the same as a zero-length track to the
            // caller.
            return audioHead.getTrackLength();
        } catch (Exception e) {
            e.printStackTrace();
            return  0;
        }

    }

    /**
     * 获取 MP3 音频数据的起始字节位置
     * @return 起始字节位置，出错时为 0
     */
    public long getMp3StartByte(){
        try {
            File f = new File(pathName);
            mp3File = (MP3File) AudioFileIO.read(f);
            MP3AudioHeader audioHead = mp3File.getMP3AudioHeader();
            // Like getTotalTime, this parses the whole file again just to read one header value,
            // and it replaces mp3File each time.
            return audioHead.getMp3StartByte();
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }

    }

}
