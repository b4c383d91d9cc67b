/*
 * Builds a list of Status objects from a status-timeline XML document as a SAX handler, including
 * each status's author and an optional retweeted status with its own author. startElement creates
 * the status, retweeted-status and user objects, and characters gathers text. endElement first
 * attaches finished objects to their parents, then routes the leaf text by which objects are open.
 * Text goes to the user when a user flag is set, otherwise to the retweeted status while one is
 * open, otherwise to the top-level status. The two boolean flags record which status the open user
 * belongs to.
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
 * 微博信息的xml解析
 * 
 */
public class StatusXml extends DefaultHandler {

    private Status status;// 获取的微博 对象信息
    private Status retweeted_status;// 转发的微博 对象信息
    private User user;// 获取的用户对象

    /**
     * Result list; null is allowed and is replaced in startDocument, so read the result back
     * through getStatuses.
     */
    List<Status> statuses = null;

    /**
     * Text of the current element, cleared at every start and after every end.
     */
    private StringBuffer stringBuffer = new StringBuffer();

    // 第一个user对象，标志是Status的user
    private boolean isStautsUser = false;
    // 表示第二个user对象,转发微博的user对象
    private boolean isRetweeted_statusUser = false;

    public StatusXml(List<Status> statuses) {
        super();
        this.statuses = statuses;
    }

    public List<Status> getStatuses() {
        return statuses;
    }

    public void setStatuses(List<Status> statuses) {
        this.statuses = statuses;
    }

    /**
     * characters 注释：处理文本
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        stringBuffer.append(ch, start, length);
        super.characters(ch, start, length);
    }

    /**
     * endElement 注释：处理结束标签
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        // Read before anything is reset; for a leaf this is its full, untrimmed text.
        String string = stringBuffer.toString();

        // 是否完成全部微博信息获取
        if ("status".equals(localName) && this.status != null) {
            statuses.add(this.status);
            // Both flags are reset with the status, so a user in the next status starts clean.
            isRetweeted_statusUser = false;
            isStautsUser = false;
            this.status = null;
        }

        // 是否完成转发微博信息获取
        if ("retweeted_status".equals(localName) && this.retweeted_status != null) {
            // Attaching needs the outer status to be still open, which holds because
            // retweeted_status ends before its parent status does.
            this.status.setRetweeted_status(this.retweeted_status);
            this.retweeted_status = null;
        }

        // 需要获取的微博中的user对象
        if ("user".equals(localName) && isStautsUser) {
            // Each user end hands the user to the status it was opened under and clears that flag,
            // so the second user branch below does not also fire for the same user.
            this.status.setUser(this.user);
            this.user = null;
            isStautsUser = false;
        }

        // 需要获取的转发的微博中的user对象
        if ("user".equals(localName) && isRetweeted_statusUser) {
            this.retweeted_status.setUser(user);
            isRetweeted_statusUser = false;
            this.user = null;
        }

        // 需要获取的微博本身信息
        if (retweeted_status == null && user == null) {
            // Worked example for status containing id 1, user with id 9, then retweeted_status
            // containing id 2 and user with id 8. Id 1 lands here; id 9 goes to the status's user;
            // id 2 goes to the retweet; id 8 goes to the retweet's user. An open user or an open
            // retweet keeps this branch from running.
            if ("created_at".equals(localName)) {
                this.status.setStatusCreated_at(string);
            }
            if ("id".equals(localName)) {
                this.status.setStatusId(string);
            }
            if ("text".equals(localName)) {
                this.status.setText(string);
            }
            if ("source".equals(localName)) {
                this.status.setSource(string);
            }
            if ("favorited".equals(localName)) {
                this.status.setFavorited(string);
            }
            if ("truncated".equals(localName)) {
                this.status.setTruncated(string);
            }
            if ("geo".equals(localName)) {
                this.status.setGeo(string);
            }
            if ("in_reply_to_status_id".equals(localName)) {
                this.status.setIn_reply_to_status_id(string);
            }
            if ("in_reply_to_user_id".equals(localName)) {
                this.status.setIn_reply_to_user_id(string);
            }
            if ("in_reply_to_screen_name".equals(localName)) {
                this.status.setIn_reply_to_screen_name(string);
            }
            if ("mid".equals(localName)) {
                this.status.setMid(string);
            }
            if ("thumbnail_pic".equals(localName)) {
                this.status.setThumbnail_pic(string);
            }
            if ("bmiddle_pic".equals(localName)) {
                this.status.setBmiddle_pic(string);
            }
            if ("original_pic".equals(localName)) {
                this.status.setOriginal_pic(string);
            }

        }

        // 需要获取的转发的微博本身信息
        if (retweeted_status != null && user == null) {
            // Runs only while a retweet is open and no user is inside it; after the retweet's user
            // closes, later fields come back here until retweeted_status ends.
            if ("created_at".equals(localName)) {
                retweeted_status.setStatusCreated_at(string);
            }
            if ("id".equals(localName)) {
                retweeted_status.setStatusId(string);
            }
            if ("text".equals(localName)) {
                retweeted_status.setText(string);
            }
            if ("source".equals(localName)) {
                retweeted_status.setSource(string);
            }
            if ("favorited".equals(localName)) {
                retweeted_status.setFavorited(string);
            }
            if ("truncated".equals(localName)) {
                retweeted_status.setTruncated(string);
            }
            if ("geo".equals(localName)) {
                retweeted_status.setGeo(string);
            }
            if ("in_reply_to_status_id".equals(localName)) {
                retweeted_status.setIn_reply_to_status_id(string);
            }
            if ("in_reply_to_user_id".equals(localName)) {
                retweeted_status.setIn_reply_to_user_id(string);
            }
            if ("in_reply_to_screen_name".equals(localName)) {
                retweeted_status.setIn_reply_to_screen_name(string);
            }
            if ("mid".equals(localName)) {
                retweeted_status.setMid(string);
            }
            if ("thumbnail_pic".equals(localName)) {
                retweeted_status.setThumbnail_pic(string);
            }
            if ("bmiddle_pic".equals(localName)) {
                retweeted_status.setBmiddle_pic(string);
            }
            if ("original_pic".equals(localName)) {
                retweeted_status.setOriginal_pic(string);
            }

        }

        // 需要获取的 微博中的 用户信息
        if (isStautsUser || isRetweeted_statusUser) {

            // User fields are set only while a flag is on, and user is non-null then because the
            // same startElement call that set the flag created it.
            if ("id".equals(localName)) {
                this.user.setUserId(string);
            }
            if ("screen_name".equals(localName)) {
                this.user.setScreen_name(string);

            }
            if ("name".equals(localName)) {
                this.user.setName(string);

            }

            if ("province".equals(localName)) {
                this.user.setProvince(string);
            }
            if ("city".equals(localName)) {
                this.user.setCity(string);

            }
            if ("location".equals(localName)) {
                this.user.setLocation(string);

            }
            if ("description".equals(localName)) {
                this.user.setDescription(string);

            }
            if ("url".equals(localName)) {
                this.user.setUrl(string);

            }
            if ("profile_image_url".equals(localName)) {
                this.user.setProfile_image_url(string);
            }
            if ("domain".equals(localName)) {
                this.user.setDomain(string);
            }
            if ("gender".equals(localName)) {
                this.user.setGender(string);
            }
            if ("followers_count".equals(localName)) {
                this.user.setFollowers_count(string);

            }
            if ("friends_count".equals(localName)) {
                this.user.setFriends_count(string);

            }
            if ("statuses_count".equals(localName)) {
                this.user.setStatuses_count(string);

            }
            if ("favourites_count".equals(localName)) {
                this.user.setFavourites_count(string);

            }
            if ("created_at".equals(localName)) {
                this.user.setUserCreated_at(string);
            }
            if ("following".equals(localName)) {
                this.user.setFollowing(string);

            }
            if ("verified".equals(localName)) {
                this.user.setVerified(string);
            }
            if ("allow_all_act_msg".equals(localName)) {
                this.user.setAll_all_act_msg(string);
            }
            if ("geo_enabled".equals(localName)) {
                this.user.setGeo_enabled(string);
            }
        }

        // Cleared at the start and after the end of every element, so each leaf element sees only
        // its own text.
        stringBuffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    @Override
    public void startDocument() throws SAXException {
        // 在开始读取xml文档之前，初始化statuses
        if (statuses == null) {
            statuses = new ArrayList<Status>();
        }
        super.startDocument();
    }

    /**
     * startElement 注释：处理开始标签
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // 元素之间的空白不算进下一个元素的内容
        stringBuffer.setLength(0);
        if ("status".equals(localName)) {
            // A new status replaces any status still open; a status is added to the list only at
            // its end tag.
            this.status = new Status();
        }
        // 是第一个user对象
        if ("user".equals(localName) && this.retweeted_status == null) {
            // Ownership is decided by whether a retweet is open: a user opened outside
            // retweeted_status belongs to the top-level status, and one opened inside it belongs
            // to the retweet.
            this.user = new User();
            this.isStautsUser = true;
        }
        // 是第二个user对象
        if ("user".equals(localName) && this.retweeted_status != null) {
            this.user = new User();
            this.isRetweeted_statusUser = true;
        }

        if ("retweeted_status".equals(localName)) {
            // The retweet object exists only between these tags, and that is what steers both the
            // fields and the next user element to it.
            this.retweeted_status = new Status();
        }
        super.startElement(uri, localName, qName, attributes);
    }
}
