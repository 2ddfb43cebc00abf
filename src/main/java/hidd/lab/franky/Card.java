/*
 * Holds one birthday entry as it is shown in the list, with reminder time, gift notes and
 * precomputed display values. The full constructor fills every field, including the bitmap, texts
 * and resource ids that the list adapter binds directly. The short constructor sets only the
 * stored data, so isContact stays false, the Uri, bitmap and texts stay null, and the resource ids
 * stay 0. Only the gift list, sex and gift-ideas status can change after construction; every other
 * field keeps its constructor value.
 */
package hidd.lab.franky;

import android.graphics.Bitmap;
import android.net.Uri;

public class Card {
    private final int id;
    private final String name;
    private final String birthDate;
    /**
     * Kept alongside daysToBirthdayText, which carries the wording the list actually shows.
     */
    private final int daysToBirthday;
    private final String pathToImage;
    private final int msgTimeHour;
    private final int msgTimeMin;
    private String giftList;
    private final int isRmdUiEnabled;
    private int sex;
    private boolean isContact;
    /**
     * The list adapter uses this Uri as the data of an ACTION_VIEW intent when a contact card is
     * tapped.
     */
    private Uri lookup;
    private Bitmap imageBitmap;
    private String yearOldText;
    private String daysToBirthdayText;
    /**
     * Passed straight to ImageView.setImageResource, so it must be a drawable id or 0.
     */
    private int giftIndicatorRes;
    private int giftIdeasStatus;
    /**
     * Applied as the background resource of the layout that encloses the name view.
     */
    private int background;

    public Card(int id, String name, String birthDate, int daysToBirthday, String pathToImage,
                int msgTimeHour, int msgTimeMin, String giftList,
                int isRmdUiEnabled, int sex, boolean isContact, Uri lookup, Bitmap imageBitmap, String yearOldText,
                String daysToBirthdayText,
                int giftIndicatorRes, int giftIdeasStatus, int background)
        {
            this.id = id;
            this.name = name;
            this.birthDate = birthDate;
            this.daysToBirthday = daysToBirthday;
            this.pathToImage = pathToImage;
            this.msgTimeHour = msgTimeHour;
            this.msgTimeMin = msgTimeMin;
            this.giftList = giftList;
            this.isRmdUiEnabled = isRmdUiEnabled;
            this.sex = sex;
            this.isContact = isContact;
            this.lookup = lookup;
            this.imageBitmap = imageBitmap;
            this.yearOldText = yearOldText;
            this.daysToBirthdayText = daysToBirthdayText;
            this.giftIndicatorRes = giftIndicatorRes;
            this.giftIdeasStatus = giftIdeasStatus;
            this.background = background;
        }

    /**
     * Leaves every display-only field at its default, so such a card carries no bitmap, texts or
     * resource ids until it is rebuilt with the full constructor.
     */
    public Card(int id, String name, String birthDate, int daysToBirthday,
                String pathToImage, int msgTimeHour, int msgTimeMin, String giftList, int isRmdUiEnabled, int sex)
    {
        this.id = id;
        this.name = name;
        this.birthDate = birthDate;
        this.daysToBirthday = daysToBirthday;
        this.pathToImage = pathToImage;
        this.msgTimeHour = msgTimeHour;
        this.msgTimeMin = msgTimeMin;
        this.giftList = giftList;
        this.isRmdUiEnabled = isRmdUiEnabled;
        this.sex = sex;
    }

    int getId() {return id;}
    String getName() {return name;}
    String getBirthDate() {return birthDate;}
    int getDaysToBirthday() {return daysToBirthday;}
    String getPathToImage() {return pathToImage;}
    int getMsgTimeHour() {return msgTimeHour;}
    int getMsgTimeMin() {return msgTimeMin;}
    String getGiftList() {return giftList;}
    void setGiftList(String giftList) {this.giftList = giftList;}
    int isRmdUiEnabled() {return isRmdUiEnabled;}
    int getSex() {return sex;}
    void setSex(int sex) {this.sex = sex;}

    boolean getIsContact() {return isContact;}
    Uri getLookup() {return lookup;}
    Bitmap getImageBitmap() {return imageBitmap;}
    String getYearOldText() {return yearOldText;}
    /**
     * The adapter parses this value as HTML, so markup inside it is rendered rather than shown as
     * text.
     */
    String daysToBirthdayText() {return daysToBirthdayText;}

    int getGiftIndicatorRes() {return giftIndicatorRes;}
    int getGiftIdeasStatus() {return giftIdeasStatus;}
    void setGiftIdeasStatus(int giftIdeasStatus) {this.giftIdeasStatus=giftIdeasStatus;}

    int getBackground() {return background;}

}
