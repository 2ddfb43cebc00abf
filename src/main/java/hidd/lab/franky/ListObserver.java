package hidd.lab.franky;

/**
 * Observer that is triggered when the cards data has to be reloaded.
 */

public interface ListObserver {
    /**
     * Called from ObserverReduce.notifyObservers to request a card reload.
     */
    void onTriggered();
}
