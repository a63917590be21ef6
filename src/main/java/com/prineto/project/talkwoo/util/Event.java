package com.prineto.project.talkwoo.util;

/**
 * Wraps a value sent through LiveData as a one-off event: getContentIfNotHandled hands it out
 * once, then returns null, so an observer that re-attaches (after a rotation, say) doesn't act on
 * it again. peekContent reads it without using it up.
 */
public class Event<T> {

    private final T content;
    private boolean hasBeenHandled = false;

    public Event(T content) {
        this.content = content;
    }

    /**
     * The content on the first call, null on every later one.
     */
    public synchronized T getContentIfNotHandled() {
        if (hasBeenHandled) {
            return null;
        }
        hasBeenHandled = true;
        return content;
    }

    public T peekContent() {
        return content;
    }
}
