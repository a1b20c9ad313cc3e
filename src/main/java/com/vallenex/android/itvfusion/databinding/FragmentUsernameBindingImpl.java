/*
 * Binds the username fragment's layout and keeps the included switch_user_buttons binding in step
 * with it. The static tables give every view a slot in an 8-element array: slots 0 and 1 are the
 * root ConstraintLayout and the LinearLayoutCompat holding the include, slot 2 is the include's
 * binding, and slots 3–7 are views with ids. The constructor passes these slots to the superclass,
 * links the include, then calls invalidateAll to mark everything dirty. Later, executeBindings
 * clears the dirty bits and forwards the work to the include, and hasPendingBindings reports true
 * while either side has work left.
 */
package com.vallenex.android.itvfusion.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vallenex.android.itvfusion.BR;
import com.vallenex.android.itvfusion.R;

public class FragmentUsernameBindingImpl extends FragmentUsernameBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        // The size 8 must match the count given to mapBindings, one entry per slot 0–7.
        sIncludes = new ViewDataBinding.IncludedLayouts(8);
        // Slot 1 (mboundView1) contains the include, whose binding is stored in slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"switch_user_buttons"},
            new int[] {2},
            new int[] {R.layout.switch_user_buttons});
        // Each id maps to the array slot that the private constructor reads back by index, so
        // R.id.avatar ends up in bindings[7].
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.til_username, 4);
        sViewsWithIds.put(R.id.et_username, 5);
        sViewsWithIds.put(R.id.ll_avatar, 6);
        sViewsWithIds.put(R.id.avatar, 7);
    }
    // views
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;
    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat mboundView1;

    public FragmentUsernameBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree under root and fills all 8 slots from the two tables
        // above before the real constructor runs.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    private FragmentUsernameBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observed local fields: only the include, which is field 0 in
        // onFieldChange. The casts read slots 7, 5, 2, 6, 4 and 3 in the order the superclass
        // constructor expects.
        super(bindingComponent, root, 1
            , (android.widget.ImageView) bindings[7]
            , (com.google.android.material.textfield.TextInputEditText) bindings[5]
            , (com.vallenex.android.itvfusion.databinding.SwitchUserButtonsBinding) bindings[2]
            , (androidx.appcompat.widget.LinearLayoutCompat) bindings[6]
            , (com.google.android.material.textfield.TextInputLayout) bindings[4]
            , (android.widget.TextView) bindings[3]
            );
        // Links the include to this binding; includeButtons was already set by the superclass call
        // above.
        setContainedBinding(this.includeButtons);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the binding tag the layout left on the view now that it has been mapped.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[1];
        this.mboundView1.setTag(null);
        // Stores this binding on the root so it can be found from the view.
        setRootTag(root);
        // Starts with every flag dirty so the first pass runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assignment, not OR: any earlier bits are replaced by flag 1, and the include is
                // then invalidated as well.
                mDirtyFlags = 0x2L;
        }
        includeButtons.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Own flags are read under the lock, and the include is asked only afterwards, outside
            // it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (includeButtons.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the same owner to the include so both observe one lifecycle.
        includeButtons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variable is stored: any id and value gives true.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Field 0 is the include, the only registered field; every other id returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeIncludeButtons((com.vallenex.android.itvfusion.databinding.SwitchUserButtonsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeButtons(com.vallenex.android.itvfusion.databinding.SwitchUserButtonsBinding IncludeButtons, int fieldId) {
        // Only a whole-object change (BR._all) sets flag 0; changes to single properties return
        // false and leave the flags alone.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Flags are cleared before the work runs, so changes arriving during the pass set bits
            // for the next one; the only work here is the include's.
            mDirtyFlags = 0;
        }
        executeBindingsOn(includeButtons);
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): includeButtons
        flag 1 (0x2L): null
    flag mapping end*/
}
