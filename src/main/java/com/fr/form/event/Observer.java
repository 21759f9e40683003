package com.fr.form.event;

import com.fr.json.JSONArray;
import com.fr.json.JSONException;
import com.fr.stable.web.Repository;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * An object of the page whose events run scripts: it holds listeners, reads and writes them as
 * "Listener" elements and gives them to the client.
 */
public abstract class Observer implements Serializable, Cloneable {

    /**
     * Kept in the order added, with no two equal listeners, because every add goes through
     * addListener.
     */
    private List<Listener> listeners = new ArrayList<Listener>();

    /**
     * @return the names of the events a listener may listen to
     */
    public abstract String[] supportedEvents();

    /**
     * Adds the listener, unless an equal one is held already.
     */
    public void addListener(Listener listener) {
        // Equality is Listener.equals, so a listener written twice in a file is held once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public int getListenerSize() {
        return listeners.size();
    }

    public Listener getListener(int index) {
        return listeners.get(index);
    }

    public void clearListeners() {
        listeners.clear();
    }

    /**
     * @return the listeners to give the client for the request: the held ones themselves
     */
    public Listener[] createListeners(Repository repo) {
        // The array is new on each call, but its elements are the held listeners themselves.
        return listeners.toArray(new Listener[listeners.size()]);
    }

    /**
     * @return the configs of the listeners {@link #createListeners} gives
     */
    public JSONArray createJSONListener(Repository repo) throws JSONException {
        JSONArray ja = new JSONArray();
        Listener[] ls = createListeners(repo);
        for (int i = 0; i < ls.length; i++) {
            // One config per listener, in the order createListeners gives them.
            ja.put(ls[i].createJSONConfig(repo));
        }
        return ja;
    }

    /**
     * @return old event names, as read from older files, mapped to the names they now have
     */
    protected Map getConvertMap() {
        return Collections.EMPTY_MAP;
    }

    /**
     * Mends a listener read from an older file. Most observers' listeners need no mending.
     */
    protected void dealWithListener4Compatible(Listener listener) {
    }

    /**
     * Reads each "Listener" child, its old event name mapped by {@link #getConvertMap}.
     */
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && Listener.XML_TAG.equals(reader.getTagName())) {
            Listener listener = new Listener();
            reader.readXMLObject(listener);
            // The map is keyed by the name as read; a name it lacks is kept as it is.
            Object newName = getConvertMap().get(listener.getEventName());
            if (newName != null) {
                listener.setEventName((String) newName);
            }
            // Runs after the renaming, so the mending sees the current event name, and before the
            // add, so the mended listener is what is checked for equality.
            dealWithListener4Compatible(listener);
            addListener(listener);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (Listener listener : listeners) {
            listener.writeXML(writer);
        }
    }

    /**
     * The copy has its own listeners, copied too.
     */
    public Object clone() throws CloneNotSupportedException {
        Observer observer = (Observer) super.clone();
        // super.clone copies only the field, so without a new list both observers would add to and
        // clear the same list.
        observer.listeners = new ArrayList<Listener>();
        for (Listener listener : listeners) {
            observer.listeners.add((Listener) listener.clone());
        }
        return observer;
    }

    public boolean equals(Object obj) {
        // Equal only where the listeners are equal and in the same order.
        return obj instanceof Observer && listeners.equals(((Observer) obj).listeners);
    }

    public int hashCode() {
        // Kept in step with equals: both rest on the listener list alone.
        return listeners.hashCode();
    }
}
