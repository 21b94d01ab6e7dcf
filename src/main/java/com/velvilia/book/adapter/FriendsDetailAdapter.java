/*
 * Shows a list of posts with optional comment lists in a RecyclerView, adding one loading footer
 * row at the end while more data is expected. Each post row shows its post time, egg and flower
 * counts and short content, and hands clicks on the row, flower, egg, delete and nested comment
 * entries to listeners the host sets beforehand. The comment button opens a popup that either
 * forwards the post through a network request, reporting the outcome in a toast, or passes the
 * click to the comment listener. The loading flag and the caller's list together decide the row
 * count and row types.
 */
package com.velvilia.book.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.book.myks.R;
import com.velvilia.book.controls.ListViewForScrollView;
import com.velvilia.book.manager.UserManager;
import com.velvilia.book.model.DynamicModel;
import com.velvilia.book.transport.ForwardingDynamicRequest;
import com.velvilia.book.transport.ResponseBase;
import com.velvilia.book.transport.ResponseListener;
import com.velvilia.book.util.Util;

import java.util.ArrayList;

public class FriendsDetailAdapter extends RecyclerViewBaseAdapter {
    /**
     * Holds the caller's list itself, so changes the caller makes to it show up on the next bind
     * or count query.
     */
    private ArrayList<DynamicModel> dataList;
    private Context context;
    /**
     * Compared, ignoring case, against each post's author ids to decide whether that row shows its
     * delete button.
     */
    private String userid;

    public RecyclerViewItemClickListener getFlowerOnClickListener() {
        return flowerOnClickListener;
    }

    public void setFlowerOnClickListener(RecyclerViewItemClickListener viewItemClickListener) {
        this.flowerOnClickListener = viewItemClickListener;
    }

    private RecyclerViewItemClickListener flowerOnClickListener;

    public RecyclerViewItemClickListener getEggsOnClickListener() {
        return eggsOnClickListener;
    }

    public void setEggsOnClickListener(RecyclerViewItemClickListener viewItemClickListener) {
        this.eggsOnClickListener = viewItemClickListener;
    }

    private RecyclerViewItemClickListener eggsOnClickListener;

    public RecyclerViewItemClickListener getDeleteOnClickListener() {
        return deleteOnClickListener;
    }

    public void setDeleteOnClickListener(RecyclerViewItemClickListener viewItemClickListener) {
        this.deleteOnClickListener = viewItemClickListener;
    }

    private RecyclerViewItemClickListener deleteOnClickListener;

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public FriendsDetailAdapter(ArrayList<DynamicModel> dataList, Context context) {
        this.dataList = dataList;
        this.context = context;
        // Starts with no footer row; the host turns it on through SetLoadOver while more pages are
        // loading.
        this.loadOver = true;
    }

    @Override
    public int getItemCount() {
        // While loading is not over, one extra slot is counted for the footer, so with 5 posts the
        // count is 6.
        return dataList.size() + (loadOver ? 0 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 marks only the last slot, and only while loading is not over; with 5 posts and
        // loading on, position 5 is the footer and positions 0 to 4 are posts.
        return (!loadOver && (position + 1 == getItemCount())) ? 1
                : 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Footer holders get no binding; only post rows are filled in here.
        if (holder instanceof ListItemViewHolder) {
            final ListItemViewHolder livhHolder = (ListItemViewHolder) holder;
            DynamicModel item = dataList.get(position);
            // Posts from today show the formatted time and hide the day, month and year fields;
            // older posts do the reverse, so each bind sets every one of these fields again for
            // recycled rows.
            if (Util.isToday(item.getPosttime())) {
                String time = Util.timeFormateStrDate(item.getPosttime());
                livhHolder.tvDate.setText(time);
                livhHolder.tvToday.setVisibility(View.VISIBLE);
                livhHolder.tvDay.setVisibility(View.GONE);
                livhHolder.tvMonth.setVisibility(View.GONE);
                livhHolder.tvYear.setVisibility(View.GONE);
            } else {
                livhHolder.tvDate.setText("");
                livhHolder.tvToday.setVisibility(View.GONE);
                livhHolder.tvDay.setVisibility(View.VISIBLE);
                livhHolder.tvMonth.setVisibility(View.VISIBLE);
                livhHolder.tvYear.setVisibility(View.VISIBLE);
                // Takes characters 0 to 3 as the year, 5 and 6 as the month and 8 and 9 as the
                // day, which assumes a year-month-day string of at least ten characters; a shorter
                // string throws StringIndexOutOfBoundsException.
                String year = item.getPosttime().substring(0, 4);
                String month = item.getPosttime().substring(5, 7);
                String day = item.getPosttime().substring(8, 10);
                livhHolder.tvDay.setText(day);
                livhHolder.tvMonth.setText(String.format("%s月", month));
                livhHolder.tvYear.setText(String.format("(%s)", year));
            }
            livhHolder.tvName.setText("");
            livhHolder.tvEgg.setText(String.valueOf(item.getEggcount()));
            livhHolder.tvFlower.setText(String.valueOf(item.getFlowercount()));
            livhHolder.tvContent.setText(item.getShortcontent());
            // The position captured here is the one from this bind and is passed unchanged to
            // every listener below.
            livhHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.ItemClick(holder, position);
                    }
                }
            });
            // The comment button opens the popup only when a comment listener was set before
            // binding.
            if (commendOnClickListener != null) {
                livhHolder.btnCommend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow(livhHolder.btnCommend, position);
                    }
                });
            }
            // The delete button is enabled when either the original author or the poster matches
            // the stored user id; a null id on the post skips that check, and a null stored id
            // never matches.
            if ((item.getOriginaluserid() != null && item.getOriginaluserid().equalsIgnoreCase(this.userid)) || (item.getUserid() != null && item.getUserid().equalsIgnoreCase(this.userid))) {
                livhHolder.btnDelete.setVisibility(View.VISIBLE);
                livhHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteOnClickListener != null) {
                            deleteOnClickListener.ItemClick(holder, position);
                        }
                    }
                });
            } else {
                // INVISIBLE rather than GONE keeps the button's space, so row layout stays the
                // same for every post.
                livhHolder.btnDelete.setVisibility(View.INVISIBLE);
            }
            if (flowerOnClickListener != null) {
                livhHolder.btnFlower.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flowerOnClickListener.ItemClick(holder, position);
                    }
                });
            }
            if (eggsOnClickListener != null) {
                livhHolder.btnEgg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        eggsOnClickListener.ItemClick(holder, position);
                    }
                });
            }
            // A new comment adapter is built on each bind, so the nested list always reflects the
            // post's current comment list.
            if (item.getCommendList() != null && item.getCommendList().size() > 0) {
                livhHolder.lvsv.setVisibility(View.VISIBLE);
                FriendsCommendAdapter commendAdapter = new FriendsCommendAdapter(item.getCommendList(), context);
                livhHolder.lvsv.setAdapter(commendAdapter);
                livhHolder.lvsv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int childPosition, long id) {
                        if (commendItemOnClickListener != null) {
                            // Reports both the post position and the index of the tapped comment
                            // inside that post.
                            commendItemOnClickListener.ItemClick(holder, position, childPosition);
                        }
                    }
                });
            } else {
                livhHolder.lvsv.setVisibility(View.GONE);
            }
            // Stores the post on the row view so code holding only the view can reach its data.
            holder.itemView.setTag(item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ListItemBaseViewHolder holder;

        // Type 1 comes from getItemViewType and gets the footer layout; every other type gets a
        // post row.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_book_foot_item, parent, false);
            holder = new FootViewHolder(v);
        } else {

            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.activity_friends_detail_item, parent, false);
            holder = new ListItemViewHolder(v);
        }
        return holder;
    }

    private RecyclerViewItemClickListener commendOnClickListener;

    public void setCommendOnClickListener(RecyclerViewItemClickListener viewItemClickListener) {
        this.commendOnClickListener = viewItemClickListener;
    }

    /**
     * Only changes the flag; no notify call is made here, so the host must refresh the adapter for
     * the footer row to be added or removed.
     */
    public void SetLoadOver(boolean isOver) {
        this.loadOver = isOver;
    }

    /**
     * Looks up every view of a post row once at creation, so binding only sets text, visibility
     * and listeners.
     */
    public class ListItemViewHolder extends ListItemBaseViewHolder {
        public TextView tvDate;
        public TextView tvName;
        public Button btnDelete;
        public TextView tvContent;
        public ImageButton btnEgg, btnFlower, btnCommend, btnMoreContent;
        public TextView tvEgg, tvFlower, tvReading;
        public TextView tvToday, tvDay, tvMonth, tvYear;
        public ListViewForScrollView lvsv;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView
                    .findViewById(R.id.friends_detail_item_tv_name);
            tvDate = (TextView) itemView
                    .findViewById(R.id.friends_detail_item_tv_time);
            btnDelete = (Button) itemView
                    .findViewById(R.id.friends_detail_item_btn_delete);
            tvContent = (TextView) itemView
                    .findViewById(R.id.friends_detail_item_tv_content);
            btnEgg = (ImageButton) itemView
                    .findViewById(R.id.friends_detail_item_btn_egg);
            btnFlower = (ImageButton) itemView
                    .findViewById(R.id.friends_detail_item_btn_flower);
            btnCommend = (ImageButton) itemView
                    .findViewById(R.id.friends_detail_item_btn_commend);
            lvsv = (ListViewForScrollView) itemView
                    .findViewById(R.id.friends_detail_item_lvsv);
            tvEgg = (TextView) itemView
                    .findViewById(R.id.friends_detail_item_tv_egg);
            tvFlower = (TextView) itemView
                    .findViewById(R.id.friends_detail_item_tv_flower);
            btnMoreContent = (ImageButton) itemView
                    .findViewById(R.id.friends_detail_item_btn_more_content);
            tvToday = (TextView) itemView
                    .findViewById(R.id.friends_detail_item_tv_today);
            tvDay = (TextView) itemView
                    .findViewById(R.id.friends_detail_item_tv_day);
            tvMonth = (TextView) itemView
                    .findViewById(R.id.friends_detail_item_tv_month);
            tvYear = (TextView) itemView
                    .findViewById(R.id.friends_detail_item_tv_year);
        }
    }

    /**
     * Builds a fresh popup on each tap, anchored to the tapped comment button, for the post at the
     * given index.
     */
    private void popupWindow(View view, final int index) {
        // 初始化弹出层
        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_menu_firends_circle, null);
        // The last argument makes the popup focusable, so it takes touches and back presses while
        // shown.
        final PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background drawable, here fully transparent, is needed for touches outside the popup
        // to dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));

        Button btnTrans = (Button) popupView.findViewById(R.id.pm_friends_circle_trans);
        btnTrans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing before starting the request closes the menu even if the request
                // fails.
                popupWindow.dismiss();
                forwarding(index);
            }
        });
        Button btnCommend = (Button) popupView.findViewById(R.id.pm_friends_circle_commend);
        btnCommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                if (commendOnClickListener != null) {
                    // Passes a null holder, so the comment listener must work from the index alone
                    // when called from this popup.
                    commendOnClickListener.ItemClick(null, index);
                }
            }
        });
        popupWindow.setOutsideTouchable(true);
        // 设置好参数之后再show
        popupWindow.showAsDropDown(view, 0 - Util.dip2px(context, 115), 0 - Util.dip2px(context, 32));
    }

    /**
     * Shared by every forwarding request from this adapter and shows its toasts in the adapter's
     * context.
     */
    private ResponseListener forwardingListener = new ResponseListener() {
        @Override
        public void onResponseHandle(ResponseBase response) {
            // On success, a centered short toast confirms the post was forwarded.
            if (response.isSuccess()) {
                Toast toast = Toast.makeText(context, "已转发", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {

                // Failures are checked in order: an invalid key goes to the key handler, a request
                // to edit user info goes to the edit handler with the error text, and any other
                // non-empty error text is shown as a toast; an empty error text shows nothing.
                if (response.isKeyUnValid()) {
                    Util.keyUnVaild(context);
                } else if (response.isEditUserInfo()) {
                    Util.editUserInfo(context, response.getErrorDesc());
                } else if (response.mErrorDesc != null
                        && response.mErrorDesc.length() > 0) {
                    Toast toast = Toast.makeText(context, response.mErrorDesc, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        }
    };

    /**
     * Sends a forward request for the post at the given position in the list.
     */
    private void forwarding(int index) {
        ForwardingDynamicRequest request = new ForwardingDynamicRequest();
        // A missing user key is sent as an empty string rather than null.
        request.userkey = UserManager.USER.getUserKey() == null ? "" : UserManager.USER.getUserKey();
        // Reads the list at call time, so the position captured at bind must still point to the
        // same post.
        request.dynamicid = dataList.get(index).getDynamicid();
        request.setListener(forwardingListener);
        request.request(context);
    }

    /**
     * Takes an extra child index, unlike the other listeners, so it can report which comment
     * inside a post was tapped.
     */
    private RecyclerViewItemViewClickListener commendItemOnClickListener;

    public RecyclerViewItemViewClickListener getCommendItemOnClickListener() {
        return commendItemOnClickListener;
    }

    public void setCommendItemOnClickListener(RecyclerViewItemViewClickListener commendItemOnClickListener) {
        this.commendItemOnClickListener = commendItemOnClickListener;
    }
}
