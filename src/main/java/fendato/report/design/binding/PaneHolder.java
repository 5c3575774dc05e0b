/*
 * Keeps an ordered list of panels and a current index that insertions and removals adjust so it
 * keeps pointing at the same panel where possible. setCurrent, prev and next first ask sync, which
 * a subclass can override to refuse the move, and then clamp the target into the range 0 to
 * size-1. The index stays -1 until ready or a move sets it. Restructure listeners are registered
 * here without duplicates.
 */
package fendato.report.design.binding;

import java.util.ArrayList;

import javax.swing.JPanel;

public class PaneHolder {
    public PaneHolder() {
        this.reset();
    }

    public boolean bof() {
        return this.bof(this.current);
    }

    public boolean eof() {
        return this.eof(this.current);
    }

    public int size() {
        return this.holder.size();
    }

    public int getCurrent() {
        return this.current;
    }

    public void setCurrent(int index) {
        this.setCurrent(index, true);
    }

    public void setCurrent(int index, boolean check) {
        if (!check || this.sync()) {
            this.setIndex(this.calcCurrent(index));
        }
    }

    public void reset() {
        this.holder.clear();
        this.current = -1;
    }

    public void prev() {
        if (this.sync()) {
            this.setIndex(this.calcCurrent(this.current - 1));
        }
    }

    public void next() {
        if (this.sync()) {
            this.setIndex(this.calcCurrent(this.current + 1));
        }
    }

    public void add(JPanel panel) {
        this.holder.add(panel);
    }

    public void add(int index, JPanel panel) {
        // Inserting at or before the current panel pushes that panel one step down, so current
        // follows it. For example, with current 2, inserting at 1 makes current 3.
        if (this.current >= index) {
            ++this.current;
        }

        this.holder.add(index, panel);
    }

    public JPanel get(int index) {
        return (JPanel)this.holder.get(index);
    }

    public void remove(int index) {
        // Removing a panel before current shifts current down by one. Removing the current panel
        // when it is the last one moves current to the new last panel; for example, with size 3
        // and current 2, removing index 2 makes current 1.
        if (this.current > index || this.eof() && this.current == index) {
            --this.current;
        }

        this.holder.remove(index);
    }

    public boolean isValid() {
        return this.sync();
    }

    public void ready() {
        this.current = 0;
    }

    public void addRestructureListener(PaneHolder.RestructureListener listener) {
        if (listener != null && !this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }

    }

    public void removeRestructureListener(PaneHolder.RestructureListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Steps an index that is too large down to size-1 and raises a negative index to 0. On an
     * empty list the loop goes down to -1, so the method returns 0.
     */
    protected int calcCurrent(int index) {
        for (; index >= this.size(); --index) {
        }

        return index < 0 ? 0 : index;
    }

    /**
     * Always allows the move here; overriding classes can return false to block navigation.
     */
    protected boolean sync() {
        return true;
    }

    /**
     * bof is tested first, so on a one-panel list, where both bounds hold, current becomes 0.
     */
    protected void setIndex(int index) {
        if (this.bof(index)) {
            this.current = 0;
        } else if (this.eof(index)) {
            this.current = this.size() - 1;
        } else {
            this.current = index;
        }

    }

    private boolean bof(int index) {
        return index <= 0;
    }

    private boolean eof(int index) {
        return index >= this.size() - 1;
    }

    protected int current = -1;
    protected ArrayList holder = new ArrayList();
    protected ArrayList listeners = new ArrayList();

    public interface RestructureListener {
        void restructured(PaneHolder holder);
    }
}
