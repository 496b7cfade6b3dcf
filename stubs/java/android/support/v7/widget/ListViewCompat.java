// Stand-in for the ListView subclass that older appcompat-v7 releases had and 28.0.0 no longer has.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class ListViewCompat extends ListView {

    public ListViewCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
