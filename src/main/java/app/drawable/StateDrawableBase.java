package app.drawable;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Base of the state-list drawable: holds its child drawables in a constant state whose array grows
 * as children are added. Drawing and state selection are left to the subclasses.
 */
abstract class StateDrawableBase extends Drawable {

    /**
     * Set by the subclass, and returned as this drawable's constant state.
     */
    private StateDrawableState drawableState;

    abstract static class StateDrawableState extends Drawable.ConstantState {

        Resources resources;
        Drawable[] drawables;
        int childCount;
        int changingConfigurations;

        /**
         * A copy of another state gets its own array with new instances of the children, so
         * mutating one does not change the other.
         */
        StateDrawableState(StateDrawableState orig, StateDrawableBase owner, Resources res) {
            // Resources passed in take precedence; otherwise the original's resources are kept.
            this.resources = res != null ? res : (orig != null ? orig.resources : null);
            if (orig != null) {
                this.childCount = orig.childCount;
                this.changingConfigurations = orig.changingConfigurations;
                // The copy has the same capacity as the original: 10 slots with 3 children copy
                // into 10 slots with 3 filled.
                this.drawables = new Drawable[orig.drawables.length];
                for (int i = 0; i < orig.childCount; i++) {
                    Drawable.ConstantState cs = orig.drawables[i].getConstantState();
                    // A child without a constant state cannot be copied, so the same instance is
                    // shared with the original.
                    this.drawables[i] = cs != null ? cs.newDrawable(this.resources) : orig.drawables[i];
                }
            } else {
                this.drawables = new Drawable[10];
                this.childCount = 0;
            }
        }

        /**
         * Appends the drawable, growing the array by ten slots when it is full, and returns its
         * index.
         */
        final int addChild(Drawable dr) {
            int pos = childCount;
            if (pos >= drawables.length) {
                // Only the filled slots are copied, so a full array of 10 becomes 20 with the
                // first 10 kept.
                growArray(pos, pos + 10);
            }
            drawables[pos] = dr;
            childCount++;
            // The state's configurations collect those of every child added.
            changingConfigurations |= dr.getChangingConfigurations();
            return pos;
        }

        final int getCapacity() {
            return drawables.length;
        }

        final int getChildCount() {
            return childCount;
        }

        /**
         * oldSize must not exceed the length of the current array or of the new one, or arraycopy
         * throws.
         */
        public void growArray(int oldSize, int newSize) {
            Drawable[] newDrawables = new Drawable[newSize];
            System.arraycopy(drawables, 0, newDrawables, 0, oldSize);
            drawables = newDrawables;
        }

        void mutate() {
            // Only the filled slots up to childCount are mutated; the spare slots are null.
            for (int i = 0; i < childCount; i++) {
                drawables[i].mutate();
            }
        }

        @Override // android.graphics.drawable.Drawable.ConstantState
        public int getChangingConfigurations() {
            return changingConfigurations;
        }
    }

    void setConstantState(StateDrawableState state) {
        drawableState = state;
    }

    @Override // android.graphics.drawable.Drawable
    public ConstantState getConstantState() {
        return drawableState;
    }
}
