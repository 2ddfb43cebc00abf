/*
 * Adds the card id, reminder hour and minute, gift text and an integer reminder-UI flag to the
 * inherited add-card fields, each with a plain getter and setter.
 */
package hidd.lab.franky;

// Container for the card detail fields used when editing a card.
class EditCardContainer extends AddCardContainer {
    /**
     * Package-visible, so same-package code can read it directly as well as through getId.
     */
    int id;
    private int rmdTimeHour;
    private int rmdTimeMin;
    private String gifts;
    private int rmdUiEnabled;



    int getId() {
        return id;
    }

    int getRmdTimeHour() {
        return rmdTimeHour;
    }

    int getRmdTimeMinute() {
        return rmdTimeMin;
    }

    String getGifts() {
        return gifts;
    }

    int getRmdUiEnabled() {
        return rmdUiEnabled;
    }


    void setId(int id) {
        this.id = id;
    }

    void setRmdTimeHour(int rmdTimeHour) {
        this.rmdTimeHour = rmdTimeHour;
    }

    void setRmdTimeMin(int rmdTimeMin) {
        this.rmdTimeMin = rmdTimeMin;
    }

    void setGifts(String gifts) {
        this.gifts = gifts;
    }

    void setRmdUiEnabled(int rmdUiEnabled) {
        this.rmdUiEnabled = rmdUiEnabled;
    }
}
