/*
 * Builds a list of Comment objects from a comment-list XML document as a SAX handler. Each comment
 * is filled with its author, the status it was made on together with that status's author, and an
 * optional replied-to comment. startElement creates the object for each structural element and
 * sets the string tag, which names the object being filled; characters gathers text. endElement
 * first closes structures, attaching finished children to their parents and restoring tag, and
 * then routes the leaf text to the object that tag names. The null-ness of the shared fields
 * comment, status, user and retwComment also decides which object a user element belongs to, and
 * finished comments are appended in document order.
 */
package com.beldelin.xml;

import com.beldelin.entity.Comment;
import com.beldelin.entity.Status;
import com.beldelin.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 评论
 */
public class CommentXml extends DefaultHandler {
    private Comment comment;// 获取的微博评论信息
    private Comment retwComment;// 获取的回复的评论信息
    private Status status;// 获取的该 评论 对应的微博对象信息
    private User user;// 获取的用户对象

    /**
     * Collects character data across characters() calls, because SAX may split one text node into
     * several calls. It is cleared at the start and end of every element, so each leaf element sees
     * only its own text.
     */
    private StringBuffer stringBuffer = new StringBuffer();
    private String tag = "";// 定义一个标志，用来表在读取文档数据时该读取哪个对象

    // 是否正在读取评论微博中的转发微博
    private boolean isRetweeted_status = false;

    /**
     * Result list, supplied by the constructor or created in startDocument when null; finished
     * comments are appended to it, so read it back through getComments after parsing.
     */
    List<Comment> comments;

    /*
     * 构造方法
     */
    public CommentXml(List<Comment> comments) {
        super();
        this.comments = comments;
    }

    /**
     * Returns the list given to the constructor, or the one startDocument made if null was given.
     */
    public List<Comment> getComments() {
        return comments;
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        stringBuffer.append(ch, start, length);
        super.characters(ch, start, length);
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        // Structural closings run before the field routing below, so tag is already back at the
        // parent's value. This is harmless because localName here is a container name that none of
        // the field branches match.
        if ("retweeted_status".equals(localName)) {
            // 转发微博读取结束
            isRetweeted_status = false;
        }
        // 是否完成全部评论信息获取
        if ("comment".equals(localName)) {
            // A comment whose user was never attached is not added and tag is left as it was; the
            // next comment start then replaces the object, so such a comment is lost.
            if (comment.getUser() != null) {
                comments.add(comment);
                comment = null;
                tag = "comments";
            }
        }

        // 完成回复的评论
        if ("reply_comment".equals(localName)) {
            // The reply is attached to the outer comment and tag returns to comment, so later
            // leaves such as source fill the outer comment again.
            this.comment.setReply_comment(retwComment);
            retwComment = null;
            tag = "comment";
        }
        // 需要获取的评论中的user对象，按tag区分属于哪个对象
        if ("user".equals(localName)) {
            // Each branch hands the finished user to its owner and moves tag to the owner's state,
            // which none of the later checks test, so one user end fires at most one branch.
            if (tag.equals("StatusUser")) {
                // 转发微博的user不是该微博的user
                if (!isRetweeted_status)
                    status.setUser(user);
                user = null;
                // 表示微博信息未接收完成
                tag = "CommentStatus";
            }
            if (tag.equals("CommentUser")) {
                comment.setUser(user);
                user = null;
                // 表示微博评论信息未接收完成
                tag = "comment";
            }
            if (tag.equals("RetwCommentUser")) {
                retwComment.setUser(user);
                user = null;
                // 表示回复的评论信息未接收完成
                tag = "reply_comment";
            }
        }
        // 需要获取的评论对应的微博信息对象
        if ("status".equals(localName) && tag.equals("CommentStatus")) {
            comment.setStatus(status);
            status = null;
            tag = "comment";
        }

        // Text of the element just closed; the buffer was cleared at its start, so for a leaf this
        // is exactly its untrimmed content.
        String string = stringBuffer.toString();

        if ("id".equals(localName)) {
            if (tag.equals("comment")) {
                comment.setCommentId(string);
            }

            // For the comment's author only the first id is kept, so a later id under the same
            // tag, for example from a status nested in that user, cannot overwrite it; the reply's
            // user and the status's user take every id instead.
            if (tag.equals("RetwCommentUser") || (tag.equals("CommentUser") && user.getUserId() == null)) {
                user.setUserId(string);
            }
            if (tag.equals("StatusUser")) {
                user.setUserId(string);
            }
            // 读取转发的微博时，不为status设置id、created_at、text属性
            if (tag.equals("CommentStatus") && !isRetweeted_status) {
                status.setStatusId(string);
            }
            if (tag.equals("reply_comment")) {
                retwComment.setCommentId(string);
            }
        }

        if ("created_at".equals(localName)) {
            if (tag.equals("comment")) {
                comment.setCommentCreated_at(string);
            }
            // Same first-wins rule as for id: the comment author's creation time is set once,
            // while the other user states overwrite.
            if (tag.equals("RetwCommentUser") || (tag.equals("CommentUser") && user.getUserCreated_at() == null)) {
                user.setUserCreated_at(string);
            }
            if (tag.equals("StatusUser")) {
                user.setUserCreated_at(string);
            }
            // 读取转发的微博时，不为status设置id、created_at、text属性
            if (tag.equals("CommentStatus") && !isRetweeted_status) {
                status.setStatusCreated_at(string);
            }
            if (tag.equals("reply_comment")) {
                retwComment.setCommentCreated_at(string);
            }
        }

        if ("text".equals(localName)) {
            if (tag.equals("comment")) {
                comment.setText(string);
            }
            // Text met while inside a retweeted status is skipped, so it does not replace the
            // commented status's text.
            if (tag.equals("CommentStatus") && !isRetweeted_status) {
                status.setText(string);
            }
            if (tag.equals("reply_comment")) {
                retwComment.setText(string);
            }
        }

        // Unlike id, created_at and text, these fields are written whenever tag is CommentStatus,
        // including while isRetweeted_status is true.
        if (tag.equals("CommentStatus")) {
            if ("source".equals(localName)) {
                status.setSource(string);
            }
            if ("mid".equals(localName)) {
                status.setMid(string);
            }
            if ("favorited".equals(localName)) {
                status.setFavorited(string);
            }
            if ("truncated".equals(localName)) {
                status.setTruncated(string);
            }
            if ("geo".equals(localName)) {
                status.setGeo(string);
            }
            if ("in_reply_to_status_id".equals(localName)) {
                status.setIn_reply_to_status_id(string);
            }
            if ("in_reply_to_user_id".equals(localName)) {
                status.setIn_reply_to_user_id(string);
            }
            if ("in_reply_to_screen_name".equals(localName)) {
                status.setIn_reply_to_screen_name(string);
            }
        }

        // 需要获取的评论中的 用户信息
        if (tag.equals("RetwCommentUser") || tag.equals("CommentUser") || tag.equals("StatusUser")) {
            // Every user field here is first-wins: once set it is kept, so a later element of the
            // same name under the same user tag does not replace the user's own value.
            if ("screen_name".equals(localName)) {
                if (this.user.getScreen_name() == null) {
                    this.user.setScreen_name(string);
                }
            }
            if ("name".equals(localName)) {
                if (this.user.getName() == null) {
                    this.user.setName(string);
                }
            }
            if ("province".equals(localName)) {
                if (this.user.getProvince() == null) {
                    this.user.setProvince(string);
                }
            }
            if ("city".equals(localName)) {
                if (this.user.getCity() == null) {
                    this.user.setCity(string);
                }
            }
            if ("location".equals(localName)) {
                if (this.user.getLocation() == null) {
                    this.user.setLocation(string);
                }
            }
            if ("description".equals(localName)) {
                if (this.user.getDescription() == null) {
                    this.user.setDescription(string);
                }
            }
            if ("url".equals(localName)) {
                if (this.user.getUrl() == null) {
                    this.user.setUrl(string);
                }
            }
            if ("profile_image_url".equals(localName)) {
                if (this.user.getProfile_image_url() == null) {
                    this.user.setProfile_image_url(string);
                }
            }
            if ("domain".equals(localName)) {
                if (this.user.getDomain() == null) {
                    this.user.setDomain(string);
                }
            }
            if ("gender".equals(localName)) {
                if (this.user.getGender() == null) {
                    this.user.setGender(string);
                }
            }
            if ("followers_count".equals(localName)) {
                if (this.user.getFollowers_count() == null) {
                    this.user.setFollowers_count(string);
                }
            }
            if ("friends_count".equals(localName)) {
                if (this.user.getFriends_count() == null) {
                    this.user.setFriends_count(string);
                }
            }
            if ("statuses_count".equals(localName)) {
                if (this.user.getStatuses_count() == null) {
                    this.user.setStatuses_count(string);
                }
            }
            if ("favourites_count".equals(localName)) {
                if (this.user.getFavourites_count() == null) {
                    this.user.setFavourites_count(string);
                }
            }
            if ("following".equals(localName)) {
                if (this.user.getFollowing() == null) {
                    this.user.setFollowing(string);
                }
            }
            if ("verified".equals(localName)) {
                if (this.user.getVerified() == null) {
                    this.user.setVerified(string);
                }
            }
            if ("allow_all_act_msg".equals(localName)) {
                if (this.user.getAll_all_act_msg() == null) {
                    this.user.setAll_all_act_msg(string);
                }
            }
            if ("geo_enabled".equals(localName)) {
                if (this.user.getGeo_enabled() == null) {
                    this.user.setGeo_enabled(string);
                }
            }
        }

        // 如果tag标志符显示是评论对象（不是回复的评论对象）
        if (tag.equals("comment")) {
            // Only the outer comment takes these while tag is comment; the reply's fields are
            // routed by the reply_comment block below.
            if ("source".equals(localName)) {
                comment.setSource(string);
            }
            if ("favorited".equals(localName)) {
                comment.setFavorited(string);
            }
            if ("truncated".equals(localName)) {
                comment.setTruncated(string);
            }
        }

        // 如果tag标志符显示是回复的评论对象
        if (tag.equals("reply_comment")) {
            if ("source".equals(localName)) {
                retwComment.setSource(string);
            }
            if ("favorited".equals(localName)) {
                retwComment.setFavorited(string);
            }
            if ("truncated".equals(localName)) {
                retwComment.setTruncated(string);
            }
        }
        // Cleared after every element, and again at the next start, so text never carries over into
        // the next element.
        stringBuffer.setLength(0);
        // This override declares no checked exceptions, so a SAXException from the superclass is
        // printed and parsing continues.
        try {
            super.endElement(uri, localName, qName);
        } catch (SAXException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startDocument() throws SAXException {
        // 在开始读取xml文档之前，初始化comments
        if (comments == null) {
            comments = new ArrayList<Comment>();
        }
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // 元素之间的空白不算进下一个元素的内容
        stringBuffer.setLength(0);
        // 获取第一个出现的comment对象，一个comment对象解析完成将被添加到comments中
        if ("comment".equals(localName)) {
            // A new comment restarts the state: tag goes to comment, and any earlier comment
            // object that never reached the list is replaced.
            tag = "comment";
            comment = new Comment();
        }

        // 是评论中的第一个user对象
        if ("user".equals(localName) && status == null && user == null) {
            // The first user met while neither a status nor a user is open is the comment's
            // author. For example, comment then user gives CommentUser, and a later status then
            // user gives StatusUser because status is set by then.
            tag = "CommentUser";
            user = new User();
        }
        // 是微博对象中的第一个user对象
        if ("user".equals(localName) && this.status != null) {
            tag = "StatusUser";
            user = new User();
        }
        // 是回复的评论中的用户对象
        if ("user".equals(localName) && this.retwComment != null) {
            // Checked last so it overrides the CommentUser choice above. Inside reply_comment,
            // after the status has closed, status and user are both null and the first test also
            // fires, but this one leaves tag at RetwCommentUser.
            user = new User();
            tag = "RetwCommentUser";
        }
        // 是评论中的微博信息
        if ("status".equals(localName)) {
            // A status is created only when no user is open, so a status nested inside a user
            // element is not taken as the commented status and tag is left alone.
            if (user == null) {
                this.status = new Status();
                tag = "CommentStatus";
            }
        }
        // 评论中的回复的评论信息
        if ("reply_comment".equals(localName)) {
            tag = "reply_comment";
            retwComment = new Comment();
        }
        // 如果是在读取转发的微博对象
        if ("retweeted_status".equals(localName)) {
            // Cleared at the matching end tag; while set, it stops the status's user, id,
            // created_at and text from being replaced by the retweet's.
            isRetweeted_status = true;
        }
        super.startElement(uri, localName, qName, attributes);
    }
}
