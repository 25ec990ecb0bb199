/*
 * Shows a case's processing steps as an expandable list: each GroupStatusEntity becomes a group
 * row with its name, and each of its ChildStatusEntity items becomes a child row of labelled
 * lines. Counts and lookups go straight to the list reference passed to the constructor, so
 * changes made to that list show on the next redraw. A row is inflated only when the list view
 * passes no convertView to reuse. setLine hides every line whose value is null or empty, so a
 * child row shows only the fields it has.
 */
package com.pritarix.citizens.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pritarix.citizens.R;
import com.pritarix.citizens.bean.ChildStatusEntity;
import com.pritarix.citizens.bean.GroupStatusEntity;

import java.util.List;

/**
 * 案件处理流程: 每个环节一组, 组下一行显示该环节的信息
 */
public class StatusExpandAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<GroupStatusEntity> groupList;

    public StatusExpandAdapter(Context context, List<GroupStatusEntity> groupList) {
        this.context = context;
        this.groupList = groupList;
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<ChildStatusEntity> childList = groupList.get(groupPosition).getChildList();
        // A group whose child list is null counts as having zero children, so the list view shows
        // no child rows under it.
        return childList == null ? 0 : childList.size();
    }

    @Override
    public GroupStatusEntity getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public ChildStatusEntity getChild(int groupPosition, int childPosition) {
        // There is no null check here, unlike getChildrenCount; this is only correct for child
        // positions below that count.
        return groupList.get(groupPosition).getChildList().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // A child id is just its index within its group, so the same id appears in every group;
        // hasStableIds below reports false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with false takes the parent's layout params without attaching the
            // row; the list view adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_status_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_status_group)).setText(getGroup(groupPosition).getGroupName());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_status_child, parent, false);
        }
        // Every line is set on every call because a reused row still carries the text and
        // visibility left by the previous child.
        ChildStatusEntity child = getChild(groupPosition, childPosition);
        // The label is put before the value, e.g. a completion time of "2 pm" shows as "时间：2 pm".
        setLine(convertView, R.id.tv_status_time, "时间：", child.getCompleteTime());
        setLine(convertView, R.id.tv_status_jingban, "经办：", child.getJingban());
        setLine(convertView, R.id.tv_status_content, "内容：", child.getContent());
        setLine(convertView, R.id.tv_status_qdid, "抢单：", child.getQdid());
        setLine(convertView, R.id.tv_status_pdid, "派单：", child.getPdid());
        setLine(convertView, R.id.tv_status_zperson, "指派：", child.getzPerson());
        setLine(convertView, R.id.tv_status_opinion, "意见：", child.getOpinion());
        return convertView;
    }

    /** 有值时显示一行, 否则隐藏 */
    private void setLine(View row, int viewId, String label, String value) {
        TextView tv = (TextView) row.findViewById(viewId);
        // Null and "" are treated alike, so a missing field and an empty one both hide the line.
        if (TextUtils.isEmpty(value)) {
            tv.setVisibility(View.GONE);
        } else {
            // Visibility is set back explicitly, since a reused row may have had this line hidden
            // for an earlier child.
            tv.setVisibility(View.VISIBLE);
            tv.setText(label + value);
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
