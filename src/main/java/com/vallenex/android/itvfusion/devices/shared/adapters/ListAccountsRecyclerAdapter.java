/*
 * Shows user accounts in a RecyclerView. Each row has an avatar, a name, a more button, a divider,
 * and a check mark on the current user's account. onBindViewHolder fills these from the account at
 * the row's position. The holder forwards row clicks to an ItemClickListener and more-button
 * clicks to a View.OnClickListener; both listeners are set after construction.
 */
package com.vallenex.android.itvfusion.devices.shared.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.vallenex.android.backoffice.UserAccountObject;
import com.vallenex.android.itvfusion.R;
import com.vallenex.android.itvfusion.devices.shared.utils.AppUtils;
import com.vallenex.android.utils.UIUtils;
import com.vallenex.android.widget.TextDrawable;

import java.util.List;

public class ListAccountsRecyclerAdapter extends RecyclerView.Adapter<ListAccountsRecyclerAdapter.ViewHolder> {

    /**
     * UIUtils.getCharFromHex turns these hex codes into single characters, and TextDrawable draws
     * them as the check icon and the more icon.
     */
    private static final String CHECK_CODE = "e906";
    private static final String MORE_BUTTON_CODE = "e910";

    private Context mContext;
    private List<UserAccountObject> mAccounts;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * May be null; then no row is checked.
     */
    private UserAccountObject mCurrentUser;
    /**
     * Receives the rl_more view, not the whole row, with the row's adapter position stored as its
     * tag.
     */
    private View.OnClickListener mMoreClickListener;

    public ListAccountsRecyclerAdapter(Context context, List<UserAccountObject> data, UserAccountObject currentUser) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        this.mAccounts = data;
        this.mCurrentUser = currentUser;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.login_list_accounts_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to UI
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Fill data
        AppUtils.setAvatar(holder.ivAvatar, mAccounts.get(position).getUrlUserAvatar());
        // Data comes from the account at this position; the more icon, divider and check state are
        // then set on every bind.
        holder.tvName.setText(mAccounts.get(position).getName());
        // Init more button
        initMoreButton(holder.more);
        // Set divider
        setDivider(holder);
        // Check current user
        checkCurrentUser(holder.checked, position);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mAccounts.size();
    }

    private void setDivider(ViewHolder holder) {
        // Indents the divider so it starts after the avatar, using avatar width plus two spacing5.
        // For example, a 48px avatar and 8px spacing give a 64px margin. The avatar needs a fixed
        // width in the layout, since WRAP_CONTENT and MATCH_PARENT read here as negative
        // constants. The params object is changed in place without a setLayoutParams call.
        int avatarWidth = holder.ivAvatar.getLayoutParams().width;
        float spacing5 = mContext.getResources().getDimension(com.vallenex.android.itvfusion.R.dimen.spacing5);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.viewDivider.getLayoutParams();
        layoutParams.leftMargin = (int) (avatarWidth + (spacing5 * 2));
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView ivAvatar;
        TextView tvName;
        ImageView more;
        ImageView checked;
        LinearLayoutCompat llItem;
        RelativeLayout rlMore;
        View viewDivider;

        ViewHolder(View itemView) {
            super(itemView);
            llItem = itemView.findViewById(R.id.ll_item);
            ivAvatar = itemView.findViewById(R.id.avatar);
            tvName = itemView.findViewById(R.id.name);
            more = itemView.findViewById(R.id.more);
            rlMore = itemView.findViewById(R.id.rl_more);
            checked = itemView.findViewById(R.id.checked);
            viewDivider = itemView.findViewById(R.id.view_divider);
            // A click anywhere on ll_item goes to onClick below.
            llItem.setOnClickListener(this);
            rlMore.setOnClickListener(view -> {
                    // The position is read when the click happens, so it stays correct after rows
                    // move. It can be RecyclerView.NO_POSITION while the row is being removed.
                    rlMore.setTag(getAbsoluteAdapterPosition());
                    if (mMoreClickListener != null) {
                        mMoreClickListener.onClick(rlMore);
                    }
            });
        }

        @Override
        public void onClick(View view) {
            // Clicks that arrive before setClickListener is called are dropped.
            if (mClickListener != null) {
                mClickListener.onItemClick(view, getAbsoluteAdapterPosition());
            }
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public void setMoreClickListener(View.OnClickListener listener) {
        this.mMoreClickListener = listener;
    }

    // callback for clicks on an account item
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Builds a new TextDrawable on every bind, so each row gets its own drawable.
     */
    private void initMoreButton(ImageView view) {
        int textColorResId = android.R.color.white;
        int backgroundColor = android.R.color.white;
        view.setImageDrawable(new TextDrawable(mContext,
                String.valueOf(UIUtils.getCharFromHex(MORE_BUTTON_CODE)),
                textColorResId,
                backgroundColor));
    }

    private void checkCurrentUser(ImageView view, int position) {

        // Accounts are matched by account id, not by object identity. The current user's account
        // id must be non-null when a current user is given.
        if (mCurrentUser != null && mCurrentUser.getAccountId().equals(mAccounts.get(position).getAccountId())) {
            setCheckedIcon(view);
        } else {
            // Hidden explicitly because a recycled holder may still show the check from another
            // account.
            view.setVisibility(View.GONE);
        }
    }

    private void setCheckedIcon(ImageView view) {

        int textColorResId = R.color.black;
        int backgroundColor = R.color.black;
        view.setImageDrawable(new TextDrawable(mContext,
                String.valueOf(UIUtils.getCharFromHex(CHECK_CODE)),
                textColorResId,
                backgroundColor));
        view.setVisibility(View.VISIBLE);
    }
}
