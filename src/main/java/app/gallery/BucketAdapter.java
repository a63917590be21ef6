/*
 * Binds a cursor of album rows to list items. newView inflates the bucket item layout, and
 * bindView, which CursorAdapter calls with the cursor already on the row, builds a Bucket from
 * that row and fills in its display name, media count and cover image.
 */
package app.gallery;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prineto.project.talkwoo.R;
import com.prineto.project.talkwoo.bean.Bucket;

import app.di.ImageLoader;

public class BucketAdapter extends CursorAdapter {

    public BucketAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        Bucket bucket = Bucket.valueOf(cursor);

        TextView txtTitle = view.findViewById(R.id.album_name);
        txtTitle.setText(bucket.getDisplayName());

        TextView txtCount = view.findViewById(R.id.album_media_count);
        // The count is turned into a String so setText shows the number instead of reading an int
        // as a resource id.
        txtCount.setText(String.valueOf(bucket.getCount()));

        ImageLoader.with(context)
                .load(bucket.getCoverPath())
                .thumbnail(0.5f)
                .into((ImageView) view.findViewById(R.id.album_cover));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.image_picker_bucket_item, parent, false);
    }

}
