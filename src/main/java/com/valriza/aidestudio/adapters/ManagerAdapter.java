package com.valriza.aidestudio.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valriza.aidestudio.R;
import com.valriza.aidestudio.models.Manager;

import java.io.File;
import java.util.List;

/**
 * **************************************************************************************************************************************
 * Adapter dành cho RecyclerView của Manager.
 * - Thực hiện các việc tạo ViewHolder, bind dữ liệu vào View, ...
 * *************************************************************************************************************************************
 */
public class ManagerAdapter extends RecyclerView.Adapter<ManagerAdapter.ItemHolder> {
    /**
     * The inflater kept here is not used; onCreateViewHolder inflates from the parent's context.
     */
    private LayoutInflater layoutInflater;
    /**
     * The caller's list is held by reference, not copied. getFolderList returns this same object,
     * so edits made through it appear only after the adapter is notified.
     */
    private List<Manager> folderList;
    private ItemClickListener clickListener;

    /**
     * ManagerAdapter - Khởi tạo ManagerAdapter.
     * @param context Context của gọi Adapter.
     * @param list Danh sách các thư mục theo các đối tượng Manager.
     */
    public ManagerAdapter(Context context,List<Manager> list){
        this.layoutInflater = LayoutInflater.from(context);
        this.folderList = list;
    }

    /**
     * onCreateViewHolder - Chuẩn bị View cho mỗi item.
     * @return ItemHolder sau khi chuẩn bị View.
     */
    @Override
    public ManagerAdapter.ItemHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        View view = inflater.inflate(R.layout.recyclerview_manager_adapter, viewGroup,false);
        return new ManagerAdapter.ItemHolder(view);
    }

    /**
     * onBindViewHolder - Bind dữ liệu vào View.
     * @param holder ItemHolder.
     * @param position Vị trí bind dữ liệu.
     */
    @Override
    public void onBindViewHolder(ManagerAdapter.ItemHolder holder, int position) {
        Manager manager = folderList.get(position);
        holder.tvFolderName.setText(manager.getDirName());
            // The icon is chosen by first checking the path on disk for a directory, and only then
            // by the name suffix.
            File file = new File(manager.getDirPath());
            if(!file.isDirectory()){
                // The suffix checks are case-sensitive, so "Main.JAVA" falls through to the
                // generic branch.
                if(manager.getDirName().endsWith(".java")){
                    holder.ivFolderIcon.setImageResource(R.drawable.java_icon);
                }else if(manager.getDirName().endsWith(".xml")){
                    holder.ivFolderIcon.setImageResource(R.drawable.xml_icon);
                }else{
                    // A path that is neither a directory nor an existing file gets no icon, and
                    // keeps none from a recycled row.
                    if(file.isFile()){
                        holder.ivFolderIcon.setImageResource(R.drawable.file_icon);
                    }else{
                        holder.ivFolderIcon.setImageDrawable(null);
                    }
                }
            }else{
                // Only a directory whose name ends in "..." gets the back icon; a plain file with
                // that suffix does not.
                if(manager.getDirName().endsWith("...")){
                    holder.ivFolderIcon.setImageResource(R.drawable.back_dir_icon);
                }else{
                    holder.ivFolderIcon.setImageResource(R.drawable.folder_icon);
                }
            }
    }

    /**
     * getItemCount - Lấy tổng số lượng item.
     * @return Tổng số lượng item.
     */
    @Override
    public int getItemCount() {
        return folderList.size();
    }

    /**
     * ItemHolder - Holder cho các Item.
     */
    public class ItemHolder extends RecyclerView.ViewHolder{
        ImageView ivFolderIcon;
        TextView tvFolderName;

        public ItemHolder(View itemView) {
            super(itemView);
            ivFolderIcon = itemView.findViewById(R.id.ivManagerAdapter_FolderIcon);
            tvFolderName = itemView.findViewById(R.id.tvManagerAdapter_FolderName);
            //setOnClickListener
            itemView.setOnClickListener(new ItemHolder.ManagerItemClickForwarder());
        }

        /**
         * ManagerItemClickForwarder - Forwarder cho sự kiện Click vào Manager Item.
         */
        class ManagerItemClickForwarder implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // Clicks made before setClickListener is called are dropped.
                if(clickListener != null){
                    // The position is the one from the latest layout pass, and it can differ from
                    // the adapter position while updates are pending.
                    clickListener.onRecyclerViewItemClick(v,getLayoutPosition());
                }
            }
        }
    }

    /**
     * List trong Adapter
     * @return List dưới danh nghĩa các đối tượng Manager.
     */
    public List<Manager> getFolderList(){
        return folderList;
    }

    /**
     * Khởi tạo sự kiện Click
     * @param clickListener ItemClickListener.
     */
    public void setClickListener(ManagerAdapter.ItemClickListener clickListener){
        this.clickListener = clickListener;
    }

    /**
     * ItemClickListener - Interface Listener cho sự kiện Click vào các mục.
     */
    public interface ItemClickListener{
        void onRecyclerViewItemClick(View view,int position);
    }
}
