/*
 * Shows a list of MedicalBook rows with a cover, a name, an author line and an add button, and
 * turns a tap on that button into a BookChangedEvent on the default EventBus. The button state
 * comes from the book's favorite id: "0" leaves the button active, and any other value marks it
 * selected with no listener. Views are looked up with findViewById on every bind, since no holder
 * is kept.
 */
package com.evrovan.medicalrecord.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evrovan.medicalrecord.R;
import com.evrovan.medicalrecord.message.BookChangedEvent;
import com.evrovan.medicalrecord.model.MedicalBook;
import com.evrovan.medicalrecord.widgets.NetWorkImageView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class MarketBookAdapter extends BaseAdapter{

    private LayoutInflater inflater;
    private ArrayList<MedicalBook> books;

    public MarketBookAdapter(LayoutInflater layoutInflater, ArrayList<MedicalBook> books){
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null){
            convertView = inflater.inflate(R.layout.market_book, parent, false);
        }
        MedicalBook book = books.get(position);
        NetWorkImageView bookCover = (NetWorkImageView)convertView.findViewById(R.id.book_cover);
        TextView bookName = (TextView)convertView.findViewById(R.id.book_name);
        TextView author = (TextView)convertView.findViewById(R.id.author);
        TextView add = (TextView)convertView.findViewById(R.id.add);
        bookName.setText(book.getBookName());
        bookCover.setUrl(book.getImg());
        String str = book.getAuthor();
        // When the dynasty is non-empty it is put before the author with a space, so dynasty "D"
        // and author "A" display as "D A"; otherwise the author is shown alone.
        if(book.getDynasty().length() > 0){
            str = book.getDynasty() + " " + book.getAuthor();
        }

        author.setText(str);
        // Both branches set selection, listener and text, so a recycled row carries nothing over
        // from the book it showed before.
        if(!"0".equals(book.getFavId())){
            add.setSelected(true);
            add.setOnClickListener(null);
            add.setText("已加入");
        }else{
            add.setSelected(false);
            // The position is stored on the button and read back at click time, so the click acts
            // on the book the row shows after its latest bind.
            add.setTag(position);
            add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = (Integer)v.getTag();
                    addToShelf(pos);
                }
            });
            add.setText("加入书架");
        }
        return convertView;
    }

    private void addToShelf(int position){
        MedicalBook book = books.get(position);
        ArrayList<MedicalBook> bookList = new ArrayList<MedicalBook>();
        bookList.add(book);
        // The event carries a one-element list, its size of 1, and the adapter position of the
        // book.
        EventBus.getDefault().post(new BookChangedEvent(BookChangedEvent.TYPE_FAV, bookList, bookList.size(), position));
    }
}
