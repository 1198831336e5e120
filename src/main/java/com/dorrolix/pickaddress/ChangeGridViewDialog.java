/*
 * Shows a themed dialog built from a grid-change layout and sends every click through one handler.
 * The confirm button passes a fixed string to the registered listener and then closes the dialog.
 * Cancel and the outer layout only close it, while taps on the inner content are ignored.
 */
package com.dorrolix.pickaddress;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ChangeGridViewDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private View lyChangeGrid;
    private View lyChangeGridChild;
    private TextView btnSure;
    private TextView btnCancel;

    /**
     * May stay null, in which case confirm closes the dialog without reporting anything.
     */
    private OnGridCListener onCListener;

    public ChangeGridViewDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_myinfo_changegrid);

        lyChangeGrid = findViewById(R.id.ly_myinfo_changegrid);
        lyChangeGridChild = findViewById(R.id.ly_myinfo_changegrid_child);
        btnSure = (TextView) findViewById(R.id.btn_myinfo_changegrid_sure);
        btnCancel = (TextView) findViewById(R.id.btn_myinfo_changegrid_cancel);
        lyChangeGrid.setOnClickListener(this);
        // Giving the inner layout a listener makes it take its own taps, so they return early
        // instead of reaching the outer layout, which would dismiss.
        lyChangeGridChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    public void setGridListener(OnGridCListener onCListener)
    {
        this.onCListener = onCListener;
    }

    public interface OnGridCListener{
        public void onClick(String data);
    }

    @Override
    public void onClick(View v) {
        if(v == btnSure)
        {
            if(onCListener != null)
            {
                onCListener.onClick("返回数据了");
            }
        }else if(v == btnCancel)
        {
            // cancel only closes the dialog
        }
        else if(v == lyChangeGridChild)
        {
            // clicks inside the content area keep the dialog open
            return;
        }
        // Confirm, cancel, the outer layout and any other view not matched above all fall through
        // to here.
        dismiss();
    }
}
