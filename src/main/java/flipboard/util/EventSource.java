package flipboard.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Sends events to its observers. Observers may be removed during a notification and events may
 * come from any thread, so the list is a CopyOnWriteArrayList.
 */
public class EventSource {
    private final List<Observer> observers = new CopyOnWriteArrayList<Observer>();

    public void addObserver(Observer observer) {
        this.observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        this.observers.remove(observer);
    }

    public void notifyObservers(Object event, Object data) {
        for (Observer observer : this.observers) {
            observer.onEvent(this, event, data);
        }
    }
}
