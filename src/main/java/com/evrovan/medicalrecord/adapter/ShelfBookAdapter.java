package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.model.MedicalBook;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;

import java.util.ArrayList;

/**
 * Shelf grid. Real books use view type 0. The trailing placeholder (a MedicalBook without id) is
 * the "add" tile and uses view type 1.
 */
public class ShelfBookAdapter extends BaseAdapter {

    private static final int TYPE_BOOK = 0;
    private static final int TYPE_ADD = 1;

    private LayoutInflater inflater;
    private ArrayList<MedicalBook> books;

    public ShelfBookAdapter(LayoutInflater layoutInflater, ArrayList<MedicalBook> books) {
        inflater = layoutInflater;
        this.books = books;
    }

    @Override
    public int getCount() {
        return books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    /**
     * The position is the id. The shelf reads GridView.getCheckedItemIds() as list indexes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stable ids are required, otherwise GridView.getCheckedItemIds() returns nothing.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return books.get(position).getId() == null ? TYPE_ADD : TYPE_BOOK;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_ADD) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.shelf_add_book, parent, false);
            }
            return convertView;
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shelf_book, parent, false);
        }
        MedicalBook book = books.get(position);
        NetWorkImageView bookCover = (NetWorkImageView) convertView.findViewById(R.id.book_cover);
        TextView bookName = (TextView) convertView.findViewById(R.id.book_name);
        View check = convertView.findViewById(R.id.check);
        bookCover.setUrl(book.getImg());
        bookName.setText(book.getBookName());
        // The mark follows the grid's checked (activated) state; it is shown only in edit mode.
        check.setVisibility(book.isEditable() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
