// Stand-in for the mapi SDK's error model com.dianping.model.SimpleMsg: the message a mapi server
// sends with a 4xx answer, archived with the members StatusCode, Title, Content, Icon, Flag, Data.
package com.dianping.model;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.DecodingFactory;
import com.dianping.archive.Unarchiver;

public class SimpleMsg implements Decoding {

    public static final DecodingFactory<SimpleMsg> DECODER = new DecodingFactory<SimpleMsg>() {
        @Override
        public SimpleMsg[] createArray(int size) {
            return new SimpleMsg[size];
        }

        @Override
        public SimpleMsg createInstance(int type) {
            return type == Unarchiver.hash16("SimpleMsg") ? new SimpleMsg() : null;
        }
    };

    private int statusCode;
    private String title;
    private String content;
    private int icon;
    private int flag;
    private String data;

    public SimpleMsg() {
    }

    public SimpleMsg(int statusCode, String title, String content, int icon, int flag, String data) {
        this.statusCode = statusCode;
        this.title = title;
        this.content = content;
        this.icon = icon;
        this.flag = flag;
        this.data = data;
    }

    public int statusCode() {
        return statusCode;
    }

    public String title() {
        return title;
    }

    public String content() {
        return content;
    }

    public String data() {
        return data;
    }

    @Override
    public void decode(Unarchiver in) throws ArchiveException {
        int member;
        while ((member = in.readMemberHash16()) > 0) {
            if (member == Unarchiver.hash16("StatusCode")) {
                statusCode = in.readInt();
            } else if (member == Unarchiver.hash16("Title")) {
                title = in.readString();
            } else if (member == Unarchiver.hash16("Content")) {
                content = in.readString();
            } else if (member == Unarchiver.hash16("Icon")) {
                icon = in.readInt();
            } else if (member == Unarchiver.hash16("Flag")) {
                flag = in.readInt();
            } else if (member == Unarchiver.hash16("Data")) {
                data = in.readString();
            } else {
                in.skipAnyObject();
            }
        }
    }

    @Override
    public String toString() {
        return statusCode + " " + title + ": " + content;
    }
}
