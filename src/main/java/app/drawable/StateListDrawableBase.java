/*
 * Adds, on top of the child list held by the parent state class, one state set per child. It finds
 * the first child whose state set matches a given drawable state. State sets are built from an XML
 * item's boolean attributes as positive or negated attribute ids. The constant state may be shared
 * between drawables. mutate hands it to the state's own mutate at most once, so changes can be
 * made to this drawable alone.
 */
package app.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.StateSet;

abstract class StateListDrawableBase extends StateDrawableBase {

    private StateListState state;
    private boolean mutated;


    abstract static class StateListState extends StateDrawableBase.StateDrawableState {

        /**
         * Kept parallel to the children: stateSets[i] belongs to child i, and growArray resizes it
         * in step with the parent's child storage.
         */
        int[][] stateSets;

        @Override // app.drawable.StateDrawableBase.StateDrawableState
        abstract void mutate();

        StateListState(StateListState state, StateListDrawableBase owner, Resources resources) {
            super(state, owner, resources);
            if (state != null) {
                // A state built from another one shares the same array reference rather than
                // copying it.
                this.stateSets = state.stateSets;
            } else {
                this.stateSets = new int[getCapacity()][];
            }
        }

        @Override // app.drawable.StateDrawableBase.StateDrawableState
        public void growArray(int oldSize, int newSize) {
            super.growArray(oldSize, newSize);
            int[][] newSets = new int[newSize][];
            // Only the first oldSize entries are carried over. New slots stay null until
            // addStateSet fills them.
            System.arraycopy(this.stateSets, 0, newSets, 0, oldSize);
            this.stateSets = newSets;
        }

        int findStateIndex(int[] stateSet) {
            int count = getChildCount();
            for (int i = 0; i < count; i++) {
                // Returns the first match, so when several state sets match, the child added
                // earliest wins.
                if (StateSet.stateSetMatches(stateSets[i], stateSet)) {
                    return i;
                }
            }
            return -1;
        }

        int addStateSet(int[] stateSet, Drawable drawable) {
            int pos = addChild(drawable);
            stateSets[pos] = stateSet;
            return pos;
        }
    }

    StateListDrawableBase(StateListState state) {
        if (state != null) {
            setConstantState(state);
        }
    }

    @Override // app.drawable.StateDrawableBase
    protected abstract boolean onStateChange(int[] states);

    int[] extractStateSet(AttributeSet attrs) {
        int count = attrs.getAttributeCount();
        int[] states = new int[count];
        int inx = 0;
        for (int i = 0; i < count; i++) {
            int attrId = attrs.getAttributeNameResource(i);
            // Skips attributes without a resource id, plus id and drawable, which name the item
            // rather than a state. Each remaining attribute becomes its id when its boolean value
            // is true and the negated id otherwise. For example, state_pressed="false" yields
            // -android.R.attr.state_pressed.
            if (attrId != 0 && attrId != android.R.attr.id && attrId != android.R.attr.drawable) {
                states[inx++] = attrs.getAttributeBooleanValue(i, false) ? attrId : -attrId;
            }
        }
        // The array was sized for all attributes, so it is trimmed to the inx entries actually
        // written.
        return StateSet.trimStateSet(states, inx);
    }

    @Override // android.graphics.drawable.Drawable
    public void applyTheme(Resources.Theme t) {
        super.applyTheme(t);
        // Re-runs state selection after theming so the drawable reflects its current state with
        // the themed values.
        onStateChange(getState());
    }

    @Override // app.drawable.StateDrawableBase
    public Drawable mutate() {
        // The mutated flag makes the state's mutate run only once. It runs only when the parent's
        // mutate returned this very drawable.
        if (!this.mutated && super.mutate() == this) {
            this.state.mutate();
            this.mutated = true;
        }
        return this;
    }

    @Override
    void setConstantState(StateDrawableState state) {
        super.setConstantState(state);
        if (state instanceof StateListState) {
            this.state = (StateListState) state;
        }
    }
}
