/*
 * Shows a dialog of twelve head pictures. When one is tapped, it puts that picture into the
 * caller's ImageView, stores its number 1 to 12 in the static PersonalActivity.headIndex and
 * closes the dialog. The constructor shows the dialog at once, swaps in the dialog_user_head
 * layout, then looks up the twelve image views and binds a click listener to each, so creating the
 * object is all a caller does. Picture n always pairs with person_head_img_n and headIndex n.
 */
package com.zenmerex.activity.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.zenmerex.activity.PersonalActivity;
import com.zenmerex.activity.R;

public class HeadDialog {
	/**
	 * Kept so that each click listener can dismiss the dialog once a picture is picked.
	 */
	private AlertDialog ad;
	private Window window;
	
	/**
	 * Owned by the caller; the listeners change only its image resource.
	 */
	private ImageView headView;
	private ImageView head01;
	private ImageView head02;
	private ImageView head03;
	private ImageView head04;
	private ImageView head05;
	private ImageView head06;
	private ImageView head07;
	private ImageView head08;
	private ImageView head09;
	private ImageView head10;
	private ImageView head11;
	private ImageView head12;
	
	public HeadDialog(Context context,ImageView headView){
		this.headView=headView;
		
		ad = new AlertDialog.Builder(context).create();
        ad.show();
        // The layout is set on the window after show(), because the dialog builds its own content
        // when first shown and would replace a layout set earlier; the lookups in initAlertDialog
        // depend on this layout being in place.
        window = ad.getWindow();
        window.setContentView(R.layout.dialog_user_head);
        initAlertDialog();
	}
	
	/**
	 * Must run after setContentView, since each findViewById searches the dialog_user_head layout;
	 * an id not found there gives null, and headOnclick would then fail when it sets that view's
	 * listener.
	 */
	private void initAlertDialog(){
		head01=(ImageView)window.findViewById(R.id.head_01);
		head02=(ImageView) window.findViewById(R.id.head_02);
		head03=(ImageView) window.findViewById(R.id.head_03);
		head04=(ImageView) window.findViewById(R.id.head_04);
		head05=(ImageView) window.findViewById(R.id.head_05);
		head06=(ImageView) window.findViewById(R.id.head_06);
		head07=(ImageView) window.findViewById(R.id.head_07);
		head08=(ImageView) window.findViewById(R.id.head_08);
		head09=(ImageView) window.findViewById(R.id.head_09);
		head10=(ImageView) window.findViewById(R.id.head_10);
		head11=(ImageView) window.findViewById(R.id.head_11);
		head12=(ImageView) window.findViewById(R.id.head_12);
		
		headOnclick();
	}
	
	/**
	 * Each listener does the same three steps with its own number; for example, tapping head_05
	 * shows person_head_img_05, sets headIndex to 5 and dismisses. Adding a picture needs a field,
	 * a lookup and a listener, all with matching numbers.
	 */
	private void headOnclick(){
		head01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headView.setImageResource(R.drawable.person_head_img_01);
				// Static, so the choice outlives this dialog and is read from PersonalActivity
				// rather than returned to the caller.
				PersonalActivity.headIndex=1;
				ad.dismiss();
			}
		});
		
		head02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headView.setImageResource(R.drawable.person_head_img_02);
				PersonalActivity.headIndex=2;
				ad.dismiss();
			}
		});
		
		head03.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headView.setImageResource(R.drawable.person_head_img_03);
				PersonalActivity.headIndex=3;
				ad.dismiss();
			}
		});
		
		head04.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headView.setImageResource(R.drawable.person_head_img_04);
				PersonalActivity.headIndex=4;
				ad.dismiss();
			}
		});
		
		head05.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headView.setImageResource(R.drawable.person_head_img_05);
				PersonalActivity.headIndex=5;
				ad.dismiss();
			}
		});
		
		head06.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headView.setImageResource(R.drawable.person_head_img_06);
				PersonalActivity.headIndex=6;
				ad.dismiss();
			}
		});
		
		head07.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headView.setImageResource(R.drawable.person_head_img_07);
				PersonalActivity.headIndex=7;
				ad.dismiss();
			}
		});
		
		head08.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headView.setImageResource(R.drawable.person_head_img_08);
				PersonalActivity.headIndex=8;
				ad.dismiss();
			}
		});
		
		head09.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headView.setImageResource(R.drawable.person_head_img_09);
				PersonalActivity.headIndex=9;
				ad.dismiss();
			}
		});
		
		head10.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headView.setImageResource(R.drawable.person_head_img_10);
				PersonalActivity.headIndex=10;
				ad.dismiss();
			}
		});
		
		head11.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headView.setImageResource(R.drawable.person_head_img_11);
				PersonalActivity.headIndex=11;
				ad.dismiss();
			}
		});
		
		head12.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				headView.setImageResource(R.drawable.person_head_img_12);
				PersonalActivity.headIndex=12;
				ad.dismiss();
			}
		});
	}

}
