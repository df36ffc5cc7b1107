/*
 * Shows a searchable list of projects in a RecyclerView, each row with the project's name, its
 * package name and an icon tinted with the current theme colour. Filtering works on
 * projectListCopy, the list given to the constructor, and publishResults swaps the result into
 * projectList, which binding, item count and getListProjects all read. Clicks and long clicks pass
 * the row's layout position to an ItemClickListener, and each published filter result tells a
 * CheckSearchListener whether nothing matched. setInterfaceListener is expected before any filter
 * result is published or any row is long-clicked, because those two paths call their listener
 * directly.
 */
package com.valriza.aidestudio.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.models.ProjectManager;
import com.valriza.aidestudio.utils.Constants;
import com.valriza.aidestudio.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * **************************************************************************************************************************************
 * Adapter project manager.
 * **************************************************************************************************************************************
 */
public class ProjectManagerAdapter extends RecyclerView.Adapter<ProjectManagerAdapter.ItemHolder> implements Filterable {
    private LayoutInflater layoutInflater;
    /**
     * The list being shown. It starts as the constructor's list and is replaced after each filter,
     * so row positions refer to this list, not the unfiltered one.
     */
    private List<ProjectManager> projectList;
    /**
     * The source for every filter pass. Only the constructor sets it.
     */
    private List<ProjectManager> projectListCopy;
    private ItemClickListener clickListener;
    private CheckSearchListener checkSearchListener;

    //Constructor.
    public ProjectManagerAdapter(Context context,List<ProjectManager> list){
        layoutInflater = LayoutInflater.from(context);
        // Both fields start as the same list object, so changes the caller makes to that list show
        // in both until a non-empty filter replaces projectList.
        this.projectList = list;
        this.projectListCopy = list;
    }

    //Item.
    @Override
    public ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.recyclerview_adapter_project_manager,viewGroup,false);
        return new ItemHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemHolder itemHolder, int position) {
        ProjectManager projectManager = projectList.get(position);
        // The tint is worked out again on every bind, so rows bound after a theme change use the
        // new colour. Color.parseColor accepts the "#RRGGBB" strings that getColorPrimary returns.
        itemHolder.ivIcon.setColorFilter(Color.parseColor(getColorPrimary()), PorterDuff.Mode.SRC_IN);
        itemHolder.tvProjectName.setText(projectManager.getDirName());
        itemHolder.tvPackageName.setText(projectManager.getPackageName());
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, so after a filter with no matches the RecyclerView shows no
        // rows.
        return projectList.size();
    }

    //FILTER
    class ProjectNameFilter extends Filter {
        @Override protected FilterResults performFiltering(CharSequence constraint){
            // Both the pattern and each name are lowercased, so matching ignores case. For
            // example, the pattern "Ap" becomes "ap" and keeps a project named "MyApp" ("myapp"
            // contains "ap") but drops one named "Notes".
            String filterPattern = constraint.toString().toLowerCase();
            // An empty pattern restores the full list itself, not a copy. This runs on a worker
            // thread, so the adapter's list is only swapped in publishResults.
            List<ProjectManager> listResult;
            if(!filterPattern.isEmpty()){
                List<ProjectManager> listFiltered = new ArrayList<>();
                for(ProjectManager project : projectListCopy){
                    if(project.getDirName().toLowerCase().contains(filterPattern)){
                        listFiltered.add(project);
                    }
                }
                listResult = listFiltered;
            }else{
                listResult = projectListCopy;
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = listResult;
            return filterResults;
        }
        @Override protected void publishResults(CharSequence constraint, FilterResults results) {
            // The cast holds because performFiltering only ever stores a List<ProjectManager> in
            // values.
            projectList = (List<ProjectManager>) results.values;
            checkSearchListener.onSearchEmptyList(projectList.isEmpty());
            // A full refresh is used because a filter can add, drop or reorder any rows.
            notifyDataSetChanged();
        }
    }
    @Override public Filter getFilter() {
        // Each call builds a new Filter object. All of them read and write the same two list
        // fields of this adapter.
        return new ProjectNameFilter();
    }

    //FUNTIONS
    public List<ProjectManager> getListProjects(){
        return  projectList;
    }
    public List<ProjectManager> getUnfilteredListProjects(){
        return  projectListCopy;
    }

    //INTERFACE LISTENER
    public void setInterfaceListener(ItemClickListener itemClickListener, CheckSearchListener checkSearchListener) {
        this.clickListener = itemClickListener;
        this.checkSearchListener = checkSearchListener;
    }
    public interface CheckSearchListener {
        void onSearchEmptyList(boolean isEmpty);
    }
    public interface ItemClickListener {
        void onRecyclerViewItemClick(View view, int position);
        void onRecyclerViewItemLongClick(View view, int position);
    }

    //ITEM HOLDER
    public class ItemHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvProjectName;
        TextView tvPackageName;

        public ItemHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.ivProjectManagerAdapter_Icon);
            tvProjectName = itemView.findViewById(R.id.tvProjectManagerAdapter_ProjectName);
            tvPackageName = itemView.findViewById(R.id.tvProjectManagerAdapter_PackageName);
            //setOnClickListener
            itemView.setOnClickListener(new ItemHolder.ProjectItemClickForwarder());
            itemView.setOnLongClickListener(new ItemHolder.ProjectItemLongClickForwarder());

        }

        //ForwardListeners
        class ProjectItemClickForwarder implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // The position is a layout position in projectList, so the listener should
                    // look it up through getListProjects rather than getUnfilteredListProjects
                    // while a search is active.
                    clickListener.onRecyclerViewItemClick(v, getLayoutPosition());
                }
            }
        }
        class ProjectItemLongClickForwarder implements View.OnLongClickListener {
            @Override
            public boolean onLongClick(View v) {
                clickListener.onRecyclerViewItemLongClick(v, getLayoutPosition());
                // Returning true marks the long click as handled, so Android does not also send a
                // normal click for the same press.
                return true;
            }
        }
    }

    //Themes Color.
    public static String getColorPrimary(){
        // This value is kept when the selected theme matches none of the constants below.
        // THEME_LIGHT sets the same value.
        String color = "#424242";
        String themeSelected = Utils.getThemeSelected();
        if(themeSelected.equals(Constants.THEME_LIGHT)){
            color = "#424242";
        }else if(themeSelected.equals(Constants.THEME_RED)){
            color = "#c62828";
        }else if(themeSelected.equals(Constants.THEME_GREEN)){
            color = "#2e7d32";
        }else if(themeSelected.equals(Constants.THEME_BLUE)){
            color = "#1976D2";
        }else if(themeSelected.equals(Constants.THEME_PINK)){
            color = "#F06292";
        }else if(themeSelected.equals(Constants.THEME_PURPLE)){
            color = "#8E24AA";
        }

        return color;
    }

}
