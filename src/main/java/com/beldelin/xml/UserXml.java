/*
 * Builds a list of User objects from a user-list XML document as a SAX handler, attaching to each
 * user its latest status and recording the next_cursor value for paging. startElement creates the
 * user and status objects and marks an open retweet. endElement routes trimmed leaf text to the
 * user while no status is open, or to the status while no retweet is open. A user is added to the
 * list when a user element ends outside a status. Text inside retweeted_status is not stored
 * anywhere.
 */
package com.beldelin.xml;

import com.beldelin.entity.Status;
import com.beldelin.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * @desc 用户信息的xml解析
 */
public class UserXml extends DefaultHandler {
    private User user;
    private Status status;

    /**
     * Only its null-ness is used: it is non-null between the retweeted_status tags, which keeps
     * those fields from reaching the outer status.
     */
    private Status reStatus;
    // 下一页的游标信息，接口返回值
    private String next_page;
    // 用户集合
    private List<User> users;

    private StringBuffer stringBuffer = new StringBuffer();

    /**
     * With no list given, startDocument creates one.
     */
    public UserXml() {
        super();
    }

    public UserXml(List<User> us) {
        super();
        this.users = us;
    }

    public String getNext_page() {
        return next_page;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        super.characters(ch, start, length);
        stringBuffer.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Trimmed because the buffer is cleared at element ends but not at starts, so whitespace
        // before a start tag is kept. For example, after a name end tag, a newline and indent
        // followed by an id element holding 9 leave the newline, indent and 9 in the buffer, which
        // trims to 9.
        String tempString = stringBuffer.toString().trim();
        // 是否完成该用户信息获取
        if ("user".equals(localName) && this.status == null) {
            // A user element that ends while the status is open does not finish the outer user,
            // because the status is still open.
            users.add(user);
            this.user = null;
        }
        // 转发的微博结束，之后的内容又属于该用户的最新微博
        if ("retweeted_status".equals(localName)) {
            this.reStatus = null;
        }
        // 是否完成该用户的最新微博信息获取
        if ("status".equals(localName)) {
            // The status is attached to the current user, which startElement sets only for users
            // outside a status, so this is the outer user.
            this.user.setStatus(this.status);
            this.status = null;
        }
        // 提取下一页的游标，供下次调用
        if ("next_cursor".equals(localName)) {
            // Stored as trimmed text and read through getNext_page; if next_cursor appears more
            // than once, the last one wins.
            next_page = tempString;
        }
        // 需要获取的用户本身信息
        if (this.status == null) {
            // With no status open, leaf names go to the user; the status end above has already
            // nulled status, so its closing tag falls in here but matches no field.
            if ("id".equals(localName)) {
                this.user.setUserId(tempString);
            }
            if ("screen_name".equals(localName)) {
                this.user.setScreen_name(tempString);

            }
            if ("name".equals(localName)) {
                this.user.setName(tempString);

            }

            if ("province".equals(localName)) {
                this.user.setProvince(tempString);
            }
            if ("city".equals(localName)) {
                this.user.setCity(tempString);

            }
            if ("location".equals(localName)) {
                this.user.setLocation(tempString);

            }
            if ("description".equals(localName)) {
                this.user.setDescription(tempString);

            }
            if ("url".equals(localName)) {
                this.user.setUrl(tempString);

            }
            if ("profile_image_url".equals(localName)) {
                this.user.setProfile_image_url(tempString);
            }
            if ("domain".equals(localName)) {
                this.user.setDomain(tempString);
            }
            if ("gender".equals(localName)) {
                this.user.setGender(tempString);
            }
            if ("followers_count".equals(localName)) {
                this.user.setFollowers_count(tempString);

            }
            if ("friends_count".equals(localName)) {
                this.user.setFriends_count(tempString);

            }
            if ("statuses_count".equals(localName)) {
                this.user.setStatuses_count(tempString);

            }
            if ("favourites_count".equals(localName)) {
                this.user.setFavourites_count(tempString);

            }
            if ("created_at".equals(localName)) {
                this.user.setUserCreated_at(tempString);
            }
            if ("following".equals(localName)) {
                this.user.setFollowing(tempString);

            }
            if ("verified".equals(localName)) {
                this.user.setVerified(tempString);
            }
        }

        // 个人最新的 微博信息
        if (this.status != null && this.reStatus == null) {
            // Status fields stop while reStatus is set, so a retweet's id, text and created_at do
            // not overwrite the user's latest status.
            if ("created_at".equals(localName)) {
                this.status.setStatusCreated_at(tempString);
            }
            if ("id".equals(localName)) {
                this.status.setStatusId(tempString);
            }
            if ("text".equals(localName)) {
                this.status.setText(tempString);
            }
            if ("source".equals(localName)) {
                this.status.setSource(tempString);
            }
            if ("favorited".equals(localName)) {
                this.status.setFavorited(tempString);
            }
            if ("truncated".equals(localName)) {
                this.status.setTruncated(tempString);
            }

            if ("in_reply_to_status_id".equals(localName)) {
                this.status.setIn_reply_to_status_id(tempString);
            }
            if ("in_reply_to_user_id".equals(localName)) {
                this.status.setIn_reply_to_user_id(tempString);
            }
            if ("in_reply_to_screen_name".equals(localName)) {
                this.status.setIn_reply_to_screen_name(tempString);
            }
            if ("thumbnail_pic".equals(localName)) {
                this.status.setThumbnail_pic(tempString);
            }
            if ("bmiddle_pic".equals(localName)) {
                this.status.setBmiddle_pic(tempString);
            }
            if ("original_pic".equals(localName)) {
                this.status.setOriginal_pic(tempString);
            }
        }

        // Cleared only after the end tag, so whitespace before the next start tag collects here,
        // which the trim above removes.
        stringBuffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public StringBuffer getStringBuffer() {
        return stringBuffer;
    }

    public void setStringBuffer(StringBuffer stringBuffer) {
        // Replacing the buffer during a parse changes where characters appends and what endElement
        // reads.
        this.stringBuffer = stringBuffer;
    }

    @Override
    public void startDocument() throws SAXException {
        // 在开始读取xml文档之前，初始化users
        if (users == null) {
            users = new ArrayList<User>();
        }
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // A user nested inside a status does not replace the outer user object, so the outer user
        // stays the one the status is attached to.
        if (localName.equals("user") && this.status == null) {
            this.user = new User();
        }
        if (localName.equals("status")) {
            // Opening a status switches field routing from the user to the status until its end
            // tag.
            this.status = new Status();
        }
        if (localName.equals("retweeted_status")) {
            this.reStatus = new Status();
        }
        super.startElement(uri, localName, qName, attributes);
    }
}
