/*
 * Concrete data binding for fragment_choose_avatar, whose only work is to keep the included
 * switch_user_buttons binding in step. The constructor maps the layout into a four-slot array,
 * wires the include, clears the view tags and marks everything dirty. A whole-object change from
 * includeButtons sets bit 0 of mDirtyFlags, and invalidateAll sets bit 1. executeBindings clears
 * the flags and runs the include's pending bindings. mDirtyFlags is touched only inside
 * synchronized(this).
 */
package com.vallenex.android.itvfusion.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.vallenex.android.itvfusion.BR;
import com.vallenex.android.itvfusion.R;

public class FragmentChooseAvatarBindingImpl extends FragmentChooseAvatarBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The four slots match the casts in the private constructor: 0 is the ScrollView root, 1
        // is the LinearLayoutCompat holding the include, 2 is the included binding and 3 is the
        // grid view.
        sIncludes = new ViewDataBinding.IncludedLayouts(4);
        // The view in slot 1 contains one switch_user_buttons include, and its binding goes into
        // slot 2.
        sIncludes.setIncludes(1, 
            new String[] {"switch_user_buttons"},
            new int[] {2},
            new int[] {R.layout.switch_user_buttons});
        sViewsWithIds = new SparseIntArray();
        // gv_avatars is located by its id and stored in slot 3.
        sViewsWithIds.put(R.id.gv_avatars, 3);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;
    @NonNull
    private final androidx.appcompat.widget.LinearLayoutCompat mboundView1;

    public FragmentChooseAvatarBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private FragmentChooseAvatarBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the local field count: one observable, includeButtons, watched as local field
        // 0.
        super(bindingComponent, root, 1
            , (com.vallenex.android.itvfusion.devices.shared.views.WrappingGridView) bindings[3]
            , (com.vallenex.android.itvfusion.databinding.SwitchUserButtonsBinding) bindings[2]
            );
        // Makes this binding the container of includeButtons, so the child's bindings run from
        // here through executeBindingsOn.
        setContainedBinding(this.includeButtons);
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
        // Clears the tags mapBindings used to find these views.
        this.mboundView0.setTag(null);
        this.mboundView1 = (androidx.appcompat.widget.LinearLayoutCompat) bindings[1];
        this.mboundView1.setTag(null);
        setRootTag(root);
        // Starts fully dirty so the first pass runs executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs, so any pending bit 0 is replaced by bit 1.
                mDirtyFlags = 0x2L;
        }
        includeButtons.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in the include counts as pending here, because executeBindings is what runs
        // it.
        if (includeButtons.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Nothing is stored. Every variable id returns true and leaves state unchanged.
        return true;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        includeButtons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field 0 is watched. Any other id returns false, meaning no rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeIncludeButtons((com.vallenex.android.itvfusion.databinding.SwitchUserButtonsBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeIncludeButtons(com.vallenex.android.itvfusion.databinding.SwitchUserButtonsBinding IncludeButtons, int fieldId) {
        // Only a whole-object change (BR._all) marks the include dirty. A change to a single
        // property returns false.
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
            // Flags are cleared before the include runs, so a change that arrives during the run
            // sets a fresh bit for another pass.
            mDirtyFlags = 0;
        }
        executeBindingsOn(includeButtons);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): includeButtons
        flag 1 (0x2L): null
    flag mapping end*/
}
