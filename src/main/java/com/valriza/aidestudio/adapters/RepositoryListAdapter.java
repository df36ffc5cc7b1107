/*
 * Fills RecyclerView rows from a list of Repository items, showing each item's name, author,
 * description, date in brackets and an icon picked by its type. Clicks and long clicks on a row
 * send the row's layout position to one ClickListener set through setClickListener. Both
 * forwarders check that listener for null, so rows can be tapped safely before one is set.
 */
package com.valriza.aidestudio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.models.Repository;

import java.util.List;

/**
 * **************************************************************************************************************************************
 * Adapter cho danh sách Repository.
 * **************************************************************************************************************************************
 */
public class RepositoryListAdapter extends RecyclerView.Adapter<RepositoryListAdapter.ItemHolder>{
    private LayoutInflater layoutInflater;
    private List<Repository> repositoryList;
    private ClickListener clickListener;

    public RepositoryListAdapter(Context context, List<Repository> list){
        this.layoutInflater = LayoutInflater.from(context);
        // The list is stored as passed, not copied, so a caller that changes it has to notify the
        // adapter itself.
        this.repositoryList = list;
    }

    @Override
    public RepositoryListAdapter.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.recyclerview_repository_list_adapter,viewGroup,false);

        return new RepositoryListAdapter.ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        Repository repository = repositoryList.get(position);
        // Type 0 selects android_project_icon, and any other value (1, for example) selects
        // java_icon. The drawable is set as the view's background, not as its image.
        holder.ivProjectType.setBackgroundResource(repository.getType() == 0 ? R.drawable.android_project_icon : R.drawable.java_icon);
        holder.tvProjectName.setText(repository.getName());
        holder.tvAuthor.setText(repository.getAuthor());
        holder.tvDescription.setText(repository.getDescription());
        // The date is joined into a string, so a value d shows as "(d)".
        holder.tvDate.setText("("+repository.getDate()+")");
    }

    @Override
    public int getItemCount() {return repositoryList.size();}

    public class ItemHolder extends RecyclerView.ViewHolder{
        ImageView ivProjectType;
        TextView tvProjectName;
        TextView tvDescription;
        TextView tvAuthor;
        TextView tvDate;

        public ItemHolder(View itemView) {
            super(itemView);
            ivProjectType = itemView.findViewById(R.id.ivRepositoryList_ProjectType);
            tvProjectName = itemView.findViewById(R.id.tvRepositoryList_ProjectName);
            tvDescription = itemView.findViewById(R.id.tvRepositoryList_Description);
            tvAuthor = itemView.findViewById(R.id.tvRepositoryList_Author);
            tvDate = itemView.findViewById(R.id.tvRepositoryList_Date);

            itemView.setOnClickListener(new ItemHolder.RepositoryItemClickForwarder());
            itemView.setOnLongClickListener(new ItemHolder.RepositoryItemLongClickForwarder());
        }

        class RepositoryItemClickForwarder implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    // The layout position indexes repositoryList as it was at the last layout
                    // pass.
                    clickListener.onRecyclerViewItemClick(v,getLayoutPosition());
                }
            }
        }

        class RepositoryItemLongClickForwarder implements View.OnLongClickListener {
            @Override
            public boolean onLongClick(View v) {
                if(clickListener != null){
                    clickListener.onRecyclerViewLongItemClick(v,getLayoutPosition());
                }
                // True is returned even when no listener is set, so a long press is always treated
                // as handled and never also reaches the click listener.
                return true;
            }
        }
    }

    public void setClickListener(RepositoryListAdapter.ClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface ClickListener{
        void onRecyclerViewItemClick(View view,int position);
        void onRecyclerViewLongItemClick(View view, int position);
    }
}
