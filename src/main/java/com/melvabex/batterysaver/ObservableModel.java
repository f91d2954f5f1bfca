/*
 * Base for models whose copies keep their listener registrations: clone delegates to duplicate,
 * which makes a field-by-field copy and then gives the copy a separate list holding the same
 * listener objects. onChanged is an empty hook for subclasses.
 */
package com.melvabex.batterysaver;

import java.util.ArrayList;

public abstract class ObservableModel implements Cloneable {

    /**
     * 获取副本，监听器列表一起复制
     */
    @Override
    public Object clone() {
        return duplicate();
    }

    public void onChanged() {
    }

    public ObservableModel duplicate() {
        try {
            ObservableModel ret = (ObservableModel) super.clone();
            if (this.listeners != null) {
                ArrayList<Listener> oldListeners = this.listeners;
                // A fresh list means adding or removing listeners on the copy leaves the original
                // untouched; a null list stays null on the copy.
                ret.listeners = new ArrayList<>();
                int size = oldListeners.size();
                for (int i = 0; i < size; i++) {
                    ret.listeners.add(oldListeners.get(i));
                }
            }
            return ret;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError();
        }
    }

    ArrayList<Listener> listeners = null;


    public interface Listener {
        void onAttached(ObservableModel model);

        void onUpdated(ObservableModel model);

        void onDetached(ObservableModel model);
    }
}
