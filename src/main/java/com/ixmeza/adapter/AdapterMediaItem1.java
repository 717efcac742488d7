/*
 * RecyclerView version of the song list: each row shows an AudioFile's getTitle2() text in a
 * custom font, and a tap on the row's card is passed as a position to whatever MyClickListner was
 * set with setClicklistner. Holders are made in onCreateViewHolder and filled in onBindViewHolder,
 * which reloads the font asset on each bind.
 */
package com.ixmeza.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixmeza.bapsaarti.R;

import java.util.ArrayList;
import java.util.List;

public class AdapterMediaItem1 extends RecyclerView.Adapter {

    /**
     * The empty ArrayList is replaced by the caller's list in the constructor, and the adapter
     * reads that same list afterwards.
     */
    private List<AudioFile> listOfSongs = new ArrayList<AudioFile>();
    private LayoutInflater inflater;
    private MyClickListner clicklistner;
    private Context context;

    public AdapterMediaItem1(Context c, List<AudioFile> listOfSongs) {

        this.listOfSongs = listOfSongs;
        this.context = c;
        inflater=LayoutInflater.from(c);
    }


    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        View itemView = inflater.inflate(R.layout.list_view_ringtone, parent, false);
        ContactViewHolder viewHolder = new ContactViewHolder(itemView);
        return viewHolder;
    }


    public void setClicklistner(MyClickListner clicklistner) {
        this.clicklistner = clicklistner;
    }







    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {

        // Rows are bound by position into the caller's list; the casts below hold because every
        // holder comes from onCreateViewHolder.
        AudioFile audiofile=listOfSongs.get(i);




        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"font/gujarati_font_2.ttf");
        ((ContactViewHolder) holder).textViewSongName.setTypeface(typeface);



        ((ContactViewHolder) holder).textViewSongName.setText(audiofile.getTitle2());

    }

    @Override
    public int getItemCount() {
        return listOfSongs.size();
    }


    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        CardView mainView;
        TextView textViewSongName;

        public ContactViewHolder(View view) {
            super(view);
            this.textViewSongName = view.findViewById(R.id.txtBankName);
            this.mainView = view.findViewById(R.id.mainview);
            mainView.setOnClickListener(this);



        }

        @Override
        public void onClick(View v) {
            // With no listener set, taps are ignored; the position passed can be
            // RecyclerView.NO_POSITION when the holder is not bound to an item, for example while
            // it is being removed.
            if (clicklistner != null) {
                clicklistner.onItemClick(getAdapterPosition());
            }

        }
    }


    public interface  MyClickListner {
        void onItemClick(int position);

    }



    @Override
    public long getItemId(int i) {
        return i;
    }

}
