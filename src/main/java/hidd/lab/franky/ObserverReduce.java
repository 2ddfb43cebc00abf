/*
 * Holds at most one ListObserver in a lazily created singleton; registerObserver ignores new
 * observers while one is held, so unregisterObserver must come first, and notifyObservers calls
 * onTriggered on the current one.
 */
package hidd.lab.franky;

/**
 * Singleton that holds the single registered list observer and notifies it.
 */

class ObserverReduce {
    private static ObserverReduce instance;
    private ListObserver observer;

    private ObserverReduce() {
    }

    static ObserverReduce getInstance() {
        if (instance == null) {
            instance = new ObserverReduce();
        }

        return instance;
    }

    void registerObserver(ListObserver observer) {
        if (this.observer == null){
            this.observer = observer;
        }
    }

    void unregisterObserver() {
        this.observer = null;
    }

    void notifyObservers() {
        synchronized (this){
            if (observer != null) {
                observer.onTriggered();
            }
        }
    }
}
