/*
 * Shows a list of saved favorites in which each row reads five parallel lists at the same
 * position, so the lists must line up and hold at least as many entries as itemList, whose size
 * sets the row count. On the first getView call a heading map is built from typeList, and a row
 * shows a heading where its type starts a new run. Tapping a row packs that position's URL, name
 * and type into a Favorite1Items, stores it under the key "Favorite1" and pops the fragment back
 * stack.
 */
package com.mivonia.professionalChinese.ui.home.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.model.Favorite1Items;
import com.mivonia.professionalChinese.utils.StorageUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFavoriteAdapter extends ArrayAdapter<String> {
    private FragmentActivity mContext;
    private StorageUtil mStore;
    private List<String> itemList;
    private List<String> categoryList;
    private List<String> urlList,sectionList;
    private List<String> typeList;
    private LayoutInflater inflater;
    /**
     * Row position to heading text, built once on the first getView call and reused for every
     * later row.
     */
    private Map<Integer,String> titleMap;

    /**
     * If getInstance throws, the exception is only printed and mStore stays unset.
     */
    public HomeFavoriteAdapter(@NonNull FragmentActivity context, List<String> itemList, List<String> urlList, List<String> sectionList, List<String> categoryList, List<String> typeList) {
        super(context, R.layout.home_fav_item_row, itemList);
        this.itemList = itemList;
        this.urlList = urlList;
        this.sectionList = sectionList;
        this.categoryList = categoryList;
        this.typeList = typeList;
        this.mContext = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            mStore = StorageUtil.getInstance(mContext.getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null itemList yields zero rows instead of a crash.
     */
    @Override
    public int getCount() {
        if(itemList != null)  return itemList.size();
        else return 0;
    }


    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        ViewHolder holder;
        final View result;

        // A new row inflates the layout and caches its views in a ViewHolder tag; a recycled row
        // reuses that holder, so every field below is set again for each position.
        if (convertView == null) {

            holder = new ViewHolder();
            result = inflater.inflate(R.layout.home_fav_item_row, parent, false);
            holder.mTopicname = result.findViewById(R.id.mTopicname);
            holder.sectionTitleText = result.findViewById(R.id.sectionTitleText);
            holder.mTypename = result.findViewById(R.id.mType);
            holder.mLLFavItem = result.findViewById(R.id.mLLFavItem);

            result.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // Records an index whenever the type differs, ignoring case, from the last recorded one;
        // ["News","news","Audio","News"] gives {0:"News", 2:"Audio", 3:"News"}.
        if (titleMap==null){
            titleMap = new HashMap<>();
            String previous = "";

            for (int i = 0; i < typeList.size(); i++) {
                if (!previous.equalsIgnoreCase(typeList.get(i))) {
                    titleMap.put(i, typeList.get(i));
                    previous = typeList.get(i);
                }
            }
        }

        holder.mTopicname.setText(Html.fromHtml(itemList.get(position)));
        String item=categoryList.get(position);
        // A category containing the audio label and a slash keeps only the text before the first
        // slash, so "/Unit 2" is dropped.
        if(item.contains(mContext.getString(R.string.audio)) && item.contains("/")){
            item=item.substring(0,item.indexOf("/"));
        }

        // Recycled rows may carry a visible heading, so it is hidden explicitly when this position
        // starts no run.
        if (titleMap.containsKey(position)) {
            holder.sectionTitleText.setVisibility(View.VISIBLE);
            holder.sectionTitleText.setText(titleMap.get(position));
        } else {
            holder.sectionTitleText.setVisibility(View.GONE);
        }

        // Medical-topic rows show "section - category" with the untrimmed category.
        if(typeList.get(position).equals(mContext.getString(R.string.medical_topics))){
            holder.mTypename.setText(sectionList.get(position)+" - "+categoryList.get(position));
        }else{
            holder.mTypename.setText(item);
        }

        holder.mLLFavItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Favorite1Items item= new Favorite1Items();
                item.setUrl(urlList.get(position));
                item.setName(itemList.get(position));
                item.setType(categoryList.get(position));
                // The stored type is the category for resource rows and the list type for all
                // others.
                if(typeList.get(position).equals(mContext.getString(R.string.resources))){
                    item.setType(categoryList.get(position));
                }else{
                    item.setType(typeList.get(position));
                }
                mStore.putObject("Favorite1",item);
                mContext.getSupportFragmentManager().popBackStack();
            }
        });
        return result;
    }

    class ViewHolder {
        private TextView mTopicname;
        private TextView mTypename;
        private TextView sectionTitleText;
        private LinearLayout mLLFavItem;
    }
}
