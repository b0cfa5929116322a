/*
 * Holds one message-centre entry and carries it through a Parcel, including two nested Parcelables
 * and a typed list. writeToParcel writes the twelve fields in the order they are declared, and the
 * Parcel constructor, reached through CREATOR, reads them back in that order. It hands
 * appSkipUrlConfiguration and agreementUrl to their own classes and builds bidSetList through
 * LinkItem.CREATOR. hasDetailButton uses url and appSkipUrlConfiguration to decide whether the
 * entry leads anywhere. The nested AgreementInfo and LinkItem, used by bid-set messages, follow
 * the same pattern of writing fields and reading them back in the same order.
 */
package com.ralriren.investment.android.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hack.Hack;
import com.ralriren.investment.android.entity.app.IntentEntity;
import com.ralriren.investment.android.patch.PatchVerifier;

import java.util.ArrayList;
import java.util.List;

/**
 * A message of the message centre. status 0 unread, 1 read, 9 deleted; receiveTime in epoch ms.
 * A "xmj" (bid set) message lists its bids and an agreement line; others lead to a page (url) or
 * a screen (appSkipUrlConfiguration) for the bid encryptBidId.
 */
public class MessageItem implements Parcelable {

    /**
     * Returned both by getMsgId and by getId.
     */
    private long msgId;
    private String head;
    private String title;
    private String content;
    private String url;
    /**
     * Per the class comment, "xmj" marks a bid-set message, which uses bidSetList and agreementUrl
     * rather than url or the screen config.
     */
    private String productType;
    /**
     * Epoch milliseconds per the class comment, so 1000 means one second after the epoch; the
     * class does no conversion.
     */
    private long receiveTime;
    /**
     * Per the class comment, 0 means unread, 1 read and 9 deleted; the setter accepts any int.
     */
    private int status;
    /**
     * Passed through the parcel as a long with no change; this class neither encodes nor decodes
     * it.
     */
    private long encryptBidId;
    /**
     * Null means the message has no in-app screen to open, which hasDetailButton checks.
     */
    private IntentEntity appSkipUrlConfiguration;
    private AgreementInfo agreementUrl;
    /**
     * Starts as an empty list, but setBidSetList can store null, and unparcelling replaces the
     * list with what createTypedArrayList returns, which is null when null was written.
     */
    private List<LinkItem> bidSetList = new ArrayList<>();

    /**
     * Leaves bidSetList as an empty list and every other field null or 0.
     */
    public MessageItem() {
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    /**
     * Reads must match writeToParcel one for one. Moving the readLong for receiveTime after the
     * readInt for status, for example, would misread both, since a Parcel keeps no field names.
     */
    protected MessageItem(Parcel in) {
        this.msgId = in.readLong();
        this.head = in.readString();
        this.title = in.readString();
        this.content = in.readString();
        this.url = in.readString();
        this.productType = in.readString();
        this.receiveTime = in.readLong();
        this.status = in.readInt();
        this.encryptBidId = in.readLong();
        // The class loader lets readParcelable find the CREATOR of the written class; a null
        // written by writeParcelable reads back as null.
        this.appSkipUrlConfiguration = in.readParcelable(IntentEntity.class.getClassLoader());
        this.agreementUrl = in.readParcelable(AgreementInfo.class.getClassLoader());
        // writeTypedList stores the element count followed by each element, or -1 for a null list,
        // which reads back here as null.
        this.bidSetList = in.createTypedArrayList(LinkItem.CREATOR);
        if (PatchVerifier.PREVENT_VERIFY) {
            try {
                System.out.println(Hack.class);
            } catch (Throwable e) {}
        }
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getEncryptBidId() {
        return encryptBidId;
    }

    public void setEncryptBidId(long encryptBidId) {
        this.encryptBidId = encryptBidId;
    }

    public IntentEntity getAppSkipUrlConfiguration() {
        return appSkipUrlConfiguration;
    }

    public void setAppSkipUrlConfiguration(IntentEntity appSkipUrlConfiguration) {
        this.appSkipUrlConfiguration = appSkipUrlConfiguration;
    }

    public AgreementInfo getAgreementUrl() {
        return agreementUrl;
    }

    public void setAgreementUrl(AgreementInfo agreementUrl) {
        this.agreementUrl = agreementUrl;
    }

    public List<LinkItem> getBidSetList() {
        return bidSetList;
    }

    public void setBidSetList(List<LinkItem> bidSetList) {
        this.bidSetList = bidSetList;
    }

    /** The message id under the name the older screen reads. */
    public long getId() {
        return msgId;
    }

    /** A message has a detail button when it leads somewhere: a page or a screen. */
    public boolean hasDetailButton() {
        // TextUtils.isEmpty treats both null and "" as empty. A message with url "" and no screen
        // config therefore gets no button, while url "" with a non-null appSkipUrlConfiguration
        // gets one.
        return !TextUtils.isEmpty(url) || appSkipUrlConfiguration != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.msgId);
        dest.writeString(this.head);
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeString(this.url);
        dest.writeString(this.productType);
        dest.writeLong(this.receiveTime);
        dest.writeInt(this.status);
        dest.writeLong(this.encryptBidId);
        // The caller's flags are passed on, so nested objects are written with the same flags as
        // this one.
        dest.writeParcelable(this.appSkipUrlConfiguration, flags);
        dest.writeParcelable(this.agreementUrl, flags);
        // Each LinkItem is written through its own writeToParcel with no class name, which is why
        // the reading side must name LinkItem.CREATOR.
        dest.writeTypedList(this.bidSetList);
    }

    public static final Parcelable.Creator<MessageItem> CREATOR = new Parcelable.Creator<MessageItem>() {
        @Override
        public MessageItem createFromParcel(Parcel source) {
            return new MessageItem(source);
        }

        @Override
        public MessageItem[] newArray(int size) {
            return new MessageItem[size];
        }
    };

    /**
     * The agreement line of a bid-set message: text before and after the link, link and title.
     */
    public static class AgreementInfo implements Parcelable {

        private String text1;
        private String text2;
        private String url;
        private String urlTitle;

        public AgreementInfo() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        /**
         * Reads the four strings in the order writeToParcel writes them: text1, text2, url,
         * urlTitle.
         */
        protected AgreementInfo(Parcel in) {
            this.text1 = in.readString();
            this.text2 = in.readString();
            this.url = in.readString();
            this.urlTitle = in.readString();
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getText1() {
            return text1;
        }

        public void setText1(String text1) {
            this.text1 = text1;
        }

        public String getText2() {
            return text2;
        }

        public void setText2(String text2) {
            this.text2 = text2;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrlTitle() {
            return urlTitle;
        }

        public void setUrlTitle(String urlTitle) {
            this.urlTitle = urlTitle;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.text1);
            dest.writeString(this.text2);
            dest.writeString(this.url);
            dest.writeString(this.urlTitle);
        }

        /**
         * MessageItem reads agreementUrl with readParcelable, which finds this field through the
         * class loader.
         */
        public static final Parcelable.Creator<AgreementInfo> CREATOR = new Parcelable.Creator<AgreementInfo>() {
            @Override
            public AgreementInfo createFromParcel(Parcel source) {
                return new AgreementInfo(source);
            }

            @Override
            public AgreementInfo[] newArray(int size) {
                return new AgreementInfo[size];
            }
        };
    }

    /**
     * A bid of a bid set: its page and title.
     */
    public static class LinkItem implements Parcelable {

        private String bidUrl;
        private String bidUrlTitle;

        public LinkItem() {
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        /**
         * Reads bidUrl and then bidUrlTitle, the order in which writeToParcel writes them.
         */
        protected LinkItem(Parcel in) {
            this.bidUrl = in.readString();
            this.bidUrlTitle = in.readString();
            if (PatchVerifier.PREVENT_VERIFY) {
                try {
                    System.out.println(Hack.class);
                } catch (Throwable e) {}
            }
        }

        public String getBidUrl() {
            return bidUrl;
        }

        public void setBidUrl(String bidUrl) {
            this.bidUrl = bidUrl;
        }

        public String getBidUrlTitle() {
            return bidUrlTitle;
        }

        public void setBidUrlTitle(String bidUrlTitle) {
            this.bidUrlTitle = bidUrlTitle;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.bidUrl);
            dest.writeString(this.bidUrlTitle);
        }

        /**
         * MessageItem names this creator directly when it reads bidSetList with
         * createTypedArrayList.
         */
        public static final Parcelable.Creator<LinkItem> CREATOR = new Parcelable.Creator<LinkItem>() {
            @Override
            public LinkItem createFromParcel(Parcel source) {
                return new LinkItem(source);
            }

            @Override
            public LinkItem[] newArray(int size) {
                return new LinkItem[size];
            }
        };
    }
}
