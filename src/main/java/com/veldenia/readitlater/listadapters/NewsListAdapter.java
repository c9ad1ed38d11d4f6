/*
 * Feeds a list of NewsModel items to a list view, drawing each as a row with its title, a relative
 * time and a picture. The list changes only through add, clear, remove and insert, each of which
 * calls notifyDataSetChanged so the view redraws. getView reuses recycled rows through a
 * ViewHolder kept in the row's tag, then sets fonts and content from the model at that position.
 */
package com.veldenia.readitlater.listadapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldenia.readitlater.R;
import com.veldenia.readitlater.customs.RelativeTimeTextView;
import com.veldenia.readitlater.dbhelper.SavedNewsHelper;
import com.veldenia.readitlater.helpers.TypefaceHelper;
import com.veldenia.readitlater.models.NewsModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class NewsListAdapter extends BaseAdapter {

    Context mContext;

    ArrayList<NewsModel> newsModelArrayList = new ArrayList<>();

    TypefaceHelper typefaceHelper;

    SavedNewsHelper savedNewsHelper;

    public NewsListAdapter(Context context){
        mContext = context;
        typefaceHelper = new TypefaceHelper(mContext);
        savedNewsHelper =  new SavedNewsHelper(mContext);
    }

    public void add(NewsModel object) {
        if (newsModelArrayList != null) {
            newsModelArrayList.add(object);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        if (newsModelArrayList != null) {
            newsModelArrayList.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * pos must be a valid index, or the list throws.
     */
    public void remove(int pos) {
        newsModelArrayList.remove(pos);
        notifyDataSetChanged();
    }

    /**
     * index may range from 0 to getCount(); items at or after it shift down by one.
     */
    public void insert(int index,NewsModel object){
        newsModelArrayList.add(index, object);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return newsModelArrayList.size();
    }

    @Override
    public NewsModel getItem(int position) {
        return newsModelArrayList.get(position);
    }

    /**
     * The id is just the position, so ids change when items are inserted or removed above.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        View row = convertView;
        ViewHolder viewHolder;
        // Inflation and child lookups happen only for a new row; recycled rows take their views
        // from the tag set below, so setTag must stay with the inflation.
        if (row == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = layoutInflater.inflate(R.layout.row_view_with_image, viewGroup, false);

            viewHolder = new ViewHolder();
            viewHolder.textViewTitle = (TextView) row.findViewById(R.id.txtPage_Title);
            viewHolder.relativeTimeTextView = (RelativeTimeTextView) row.findViewById(R.id.txtPage_TimeSpan);
            viewHolder.picture = (ImageView) row.findViewById(R.id.imgViewMainPicture);

            row.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) row.getTag();
        }

        final NewsModel model = newsModelArrayList.get(i);

        // Both branches set a face because a recycled row keeps whatever face its last item had.
        if (model.isRead() == false) {
            //The item was not read, lets set bold
            viewHolder.textViewTitle.setTypeface(typefaceHelper.getRobotoBold());
        } else {
            //Set default as light
            viewHolder.textViewTitle.setTypeface(typefaceHelper.getRobotoLight());
        }

        viewHolder.relativeTimeTextView.setTypeface(typefaceHelper.getRobotoLightItalic());

        //Set title
        viewHolder.textViewTitle.setText(model.getTitle());

        //Set Time
        long milliseconds = model.getTimeSpan();
        viewHolder.relativeTimeTextView.setReferenceTime(milliseconds);

        // A picture URL is loaded only when it is non-null and longer than 10 characters, so a
        // 5-character value gets the placeholder. Every branch loads into the image view, so a
        // recycled row never keeps the previous item's picture.
        if(model.getMainPictureUrl() != null){
            if(model.getMainPictureUrl().length() > 10){
                try{
                    Picasso.with(mContext)
                            .load(model.getMainPictureUrl())
                            .placeholder(R.drawable.image_placeholder)
                            .into(viewHolder.picture);
                }catch (Exception e){
                }
            }else{
                Picasso.with(mContext).load(R.drawable.image_placeholder).into(viewHolder.picture);
            }
        }else{
            Picasso.with(mContext).load(R.drawable.image_placeholder).into(viewHolder.picture);
        }

        return row;
    }


    /**
     * Holds one row's child views so getView skips findViewById on recycled rows.
     */
    private class ViewHolder {
        TextView textViewTitle;
        RelativeTimeTextView relativeTimeTextView;
        ImageView picture;
    }

}
