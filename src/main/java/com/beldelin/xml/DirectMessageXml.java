/*
 * Builds a list of DirectMessage objects from a direct-message XML document as a SAX handler.
 * startElement opens a new message, sender or recipient object, and characters gathers text.
 * endElement copies each leaf's text into the open message by element name and also into whichever
 * sender or recipient user is open. It attaches each user when its element closes and appends the
 * message to the list when direct_message closes. Matching uses localName, which SAX fills only
 * under namespace processing, so the parser must be namespace-aware.
 */
package com.beldelin.xml;

import com.beldelin.entity.DirectMessage;
import com.beldelin.entity.User;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 系统私信
 * 
 */
public class DirectMessageXml extends DefaultHandler {

    // 私信实体
    private DirectMessage direcetMessage;
    // 私信发送者信息
    private User sendUser;
    // 私信接收者信息
    private User recipientUser;

    /**
     * Text of the current element, cleared at every element start and after every end, so a leaf
     * sees only its own characters.
     */
    private StringBuffer stringBuffer = new StringBuffer();

    // 私信集合
    private List<DirectMessage> directs;

    /**
     * The list may be null; startDocument then creates one, so callers should read the result
     * through getDirects.
     */
    public DirectMessageXml(List<DirectMessage> directs) {
        this.directs = directs;
    }

    public List<DirectMessage> getDirects() {
        return directs;
    }

    public void setDirects(List<DirectMessage> directs) {
        this.directs = directs;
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
    public void endElement(String uri, String localName, String qName) throws SAXException {

        // The finished message is added before the field branches below run; localName is
        // direct_message here, which none of them match, so nulling the message first is harmless.
        if ("direct_message".equals(localName)) {
            directs.add(direcetMessage);
            direcetMessage = null;
        }

        String string = stringBuffer.toString();

        // --------------------对私信的相关属性赋值------------------------

        if ("sender".equals(localName)) {
            // 提取私信发送者信息
            if (sendUser != null) {
                // sendUser is nulled when sender closes, so bindUser below only sees the elements
                // between the sender start and end tags.
                direcetMessage.setSender(sendUser);
                sendUser = null;
            }
        }

        if ("recipient".equals(localName)) {
            // 提取私信接受者信息
            direcetMessage.setRecipient(recipientUser);
            recipientUser = null;
        }

        // Message fields are matched on literal element names, so only an element spelled exactly
        // DriectMessageId or DriectMessageCreated_at fills the id and creation time; elements
        // named id or created_at reach only the open users through bindUser.
        if ("DriectMessageId".equals(localName)) {
            direcetMessage.setDriectMessageId(string);
        }
        // This test does not check which user is open, so a text element anywhere inside the
        // message is written to the message.
        if ("text".equals(localName)) {
            direcetMessage.setText(string);
        }

        if ("sender_id".equals(localName)) {
            direcetMessage.setSender_id(string);
        }

        if ("recipient_id".equals(localName)) {
            direcetMessage.setRecipient_id(string);
        }

        if ("DriectMessageCreated_at".equals(localName)) {
            direcetMessage.setDriectMessageCreated_at(string);
        }

        if ("sender_screen_name".equals(localName)) {
            direcetMessage.setSender_screen_name(string);
        }

        if ("recipient_screen_name".equals(localName)) {
            direcetMessage.setRecipient_screen_name(string);
        }

        // --------------------对用户的相关属性赋值------------------------
        if (sendUser != null) {
            // A leaf goes to each user object that is currently open; outside sender and recipient
            // both are null, and only the message fields above apply.
            bindUser(sendUser, localName, string);

        }

        if (recipientUser != null) {
            bindUser(recipientUser, localName, string);
        }

        // -----------------------------------------------------------
        // 需要的信息获取完成,则将stringBuffer清洗

        stringBuffer.setLength(0);
        super.endElement(uri, localName, qName);
    }

    // 对User的相关属性赋值
    public void bindUser(User user, String localName, String string) {
        if ("id".equals(localName)) {
            user.setUserId(string);
        }
        if ("screen_name".equals(localName)) {
            user.setScreen_name(string);
        }
        if ("name".equals(localName)) {
            user.setName(string);
        }
        if ("province".equals(localName)) {
            user.setProvince(string);
        }
        if ("city".equals(localName)) {
            user.setCity(string);
        }
        if ("location".equals(localName)) {
            user.setLocation(string);
        }
        if ("description".equals(localName)) {
            user.setDescription(string);
        }
        if ("url".equals(localName)) {
            user.setUrl(string);
        }
        if ("profile_image_url".equals(localName)) {
            user.setProfile_image_url(string);
        }
        if ("domain".equals(localName)) {
            user.setDomain(string);
        }
        if ("gender".equals(localName)) {
            user.setGender(string);
        }
        if ("followers_count".equals(localName)) {
            user.setFollowers_count(string);
        }
        if ("friends_count".equals(localName)) {
            user.setFriends_count(string);
        }
        if ("statuses_count".equals(localName)) {
            user.setStatuses_count(string);
        }
        if ("favourites_count".equals(localName)) {
            user.setFavourites_count(string);
        }
        if ("created_at".equals(localName)) {
            user.setUserCreated_at(string);
        }
        if ("following".equals(localName)) {
            user.setFollowing(string);
        }
        if ("verified".equals(localName)) {
            user.setVerified(string);
        }
        if ("allow_all_act_msg".equals(localName)) {
            user.setAll_all_act_msg(string);
        }
        if ("geo_enabled".equals(localName)) {
            user.setGeo_enabled(string);

        }
    }

    @Override
    public void startDocument() throws SAXException {
        // 在开始读取xml文档之前，初始化directs
        if (directs == null) {
            directs = new ArrayList<DirectMessage>();
        }
        super.startDocument();
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // 元素之间的空白不算进下一个元素的内容
        stringBuffer.setLength(0);

        // A new direct_message replaces any message object still open; a message is added to the
        // list only at its end tag.
        if ("direct_message".equals(localName)) {
            this.direcetMessage = new DirectMessage();
        }

        // Opening sender or recipient creates the user that bindUser fills until the matching end
        // tag attaches it to the message.
        if ("sender".equals(localName)) {
            this.sendUser = new User();// 创建发送用户
        }

        if ("recipient".equals(localName)) {
            this.recipientUser = new User();// 创建接收用户
        }

        super.startElement(uri, localName, qName, attributes);
    }
}
