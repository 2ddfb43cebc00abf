/*
 * Carries the name, the birth date text, the image location and the sex code from the add form to
 * the presenter. It has plain accessors and no checks, and its strings stay null until they are
 * set.
 */
package hidd.lab.franky;

/**
 * A container for Add Activity values to transfer when we use add operation.
 */

public class AddCardContainer {

    private String name;
    private String bDate;
    private String imgUri;
    private int sex;

    public AddCardContainer() {
    }

    String getName() {
        return name;
    }

    String getbDate() {
        return bDate;
    }

    String getImgUri() {
        return imgUri;
    }

    public int getSex() {
        return sex;
    }

    void setName(String name) {
        this.name = name;
    }

    void setbDate(String bDate) {
        this.bDate = bDate;
    }

    void setImgUri(String imgUri) {
        this.imgUri = imgUri;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }
}
