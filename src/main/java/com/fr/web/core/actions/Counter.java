/*
 * A mutable int that counts up and down from zero.
 */
package com.fr.web.core.actions;

class Counter {
    private int count;

    public void increment() {
        this.count++;
    }

    public void decrement() {
        this.count--;
    }

    public int getCount() {
        return count;
    }
}
