/*
 * A search bar that inflates a layout with an icon, a hint, an autocomplete field and a clear
 * button, and shows or hides them depending on whether the field holds text. Suggestions come from
 * one SearchAdapter whose items setAutoCompleteData replaces. The dropdown is resized to the
 * anchor's width plus the background padding whenever the anchor is laid out. Showing the keyboard
 * is posted as a task, and hiding it cancels that task, so a hide request wins over a pending
 * show. The nested SearchAutoComplete keeps a reference back to this view, which its focus and
 * back-key handling depend on.
 */
package com.dradatro.android.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.ResultReceiver;
import android.support.v7.view.CollapsibleActionView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradatro.android.heartrate.R;
import java.lang.reflect.Method;
import java.util.List;

import app.core.SearchAdapter;

public class DradatroSearchView<T> extends LinearLayout implements CollapsibleActionView {

	private RelativeLayout searchRoot;
	private ImageView searchIcon;
	private TextView searchHint;
	private SearchAutoComplete searchText;
	private ImageView searchClear;
	private View dropDownAnchor;

	private SearchViewListener searchViewListener;
	/**
	 * Created once in the constructor and shared with searchText; setAutoCompleteData swaps its
	 * item list in place rather than setting a new adapter.
	 */
	private SearchAdapter suggestionAdapter;

	public interface SearchViewListener {
	}

	public DradatroSearchView(Context context) {
		this(context, null);
	}

	public DradatroSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// inflate layout from xml
		this.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this view makes the inflated children part of this LinearLayout, which is
		// what lets the findViewById calls below find them.
		inflater.inflate(R.layout.actionbar_custom_view_search, this, true);

		searchRoot = (RelativeLayout) findViewById(R.id.search_root);
		searchIcon = (ImageView) findViewById(R.id.search_icon);
		searchHint = (TextView) findViewById(R.id.search_hint);
		// The cast requires the layout's search_text element to be a SearchAutoComplete; any other
		// widget class throws ClassCastException here.
		searchText = (SearchAutoComplete) findViewById(R.id.search_text);
		searchClear = (ImageView) findViewById(R.id.search_clear);

		// setup adapter for autocomplete dropdown
		suggestionAdapter = new SearchAdapter(getContext());
		searchText.setAdapter(suggestionAdapter);
		// Must be set before any focus or key event reaches the field, because SearchAutoComplete
		// dereferences searchView in onFocusChanged, onWindowFocusChanged and onKeyPreIme.
		searchText.searchView = this;

		// setup of textview for search hint/text
		searchText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				// Any non-empty text hides the icon and hint and shows the clear button. For
				// example, typing "a" switches to that state, and deleting it restores the initial
				// state.
				if (editable.length() > 0) {
					searchIcon.setVisibility(View.GONE);
					searchHint.setVisibility(View.GONE);
					searchClear.setVisibility(View.VISIBLE);
				} else {
					searchIcon.setVisibility(View.VISIBLE);
					searchHint.setVisibility(View.VISIBLE);
					searchClear.setVisibility(View.GONE);
				}

				if (searchViewListener != null) {
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});

		// setup onItemClickListener on dropdown
		searchText.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				if (searchViewListener != null) {
					parent.getItemAtPosition(pos);
				}
			}
		});

		// setup onEditorActionListener for keyboard
		searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is consumed, and true is returned even when nothing is
				// filled in. With at least one suggestion and a listener set, the field takes the
				// first suggestion's toString(). Other actions return false so default handling
				// runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if (searchText.getAdapter().getCount() > 0 && searchViewListener != null) {
						searchText.setText(searchText.getAdapter().getItem(0).toString());
						searchText.getAdapter().getItem(0);
					}
					return true;
				}
				return false;
			}
		});

		// clear click listener
		searchClear.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text triggers afterTextChanged, which brings back the icon and
				// hint. Focus and the keyboard are then requested so the user can type again at
				// once.
				searchText.setText("");
				searchText.requestFocus();
				setKeyboardVisible(true);
			}
		});

		// calculate a reasonable dropDownWidth for autocomplete dropdown list
		dropDownAnchor = findViewById(searchText.getDropDownAnchor());
		// getDropDownAnchor yields an id that is looked up only inside this layout; when nothing
		// matches, the dropdown keeps its default size and offset.
		if (dropDownAnchor != null) {
			// Layout-change listeners exist from API 11; older versions use a global layout
			// listener, which fires on any layout pass of the whole tree.
			if (Build.VERSION.SDK_INT >= 11) {

				dropDownAnchor.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

					@Override
					public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
						// Skips passes before the anchor has real size. With an anchor 300px wide
						// and padding of 8 left and 8 right, the offset is -8 and the width is
						// 316, so the list content lines up with the anchor while its padded frame
						// extends past it.
						if (dropDownAnchor.getWidth() > 1) {
							Rect padding = new Rect();
							searchText.getDropDownBackground().getPadding(padding); // Drawable for the dropdown popup
							searchText.setDropDownHorizontalOffset(-padding.left); // Sets the absolute horizontal offset of the popup from the left edge of its container
							searchText.setDropDownWidth(dropDownAnchor.getWidth() + padding.left + padding.right); // Sets the width of the dropdown list popup
						}
					}
				});

			} else {

				dropDownAnchor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (dropDownAnchor.getWidth() > 1) {
							Rect padding = new Rect();
							searchText.getDropDownBackground().getPadding(padding);
							searchText.setDropDownHorizontalOffset(-padding.left);
							searchText.setDropDownWidth(dropDownAnchor.getWidth() + padding.left + padding.right);
						}
					}
				});
			}
		}

		// initial visibility states
		searchIcon.setVisibility(View.VISIBLE);
		searchHint.setVisibility(View.VISIBLE);
		searchClear.setVisibility(View.GONE);
		
		this.setFocusable(true);
	}

	public void setText(String text) {
		this.searchText.setText(text);
	}

	public void setSearchViewListener(SearchViewListener searchViewListener) {
		this.searchViewListener = searchViewListener;
	}

	@Override
	public void onActionViewExpanded() {
	}

	@Override
	public void onActionViewCollapsed() {
		clearFocus();
	}

	@Override
	public void clearFocus() {
		// Hiding the keyboard first also cancels a posted show, so a clear that follows a
		// clear-button tap does not leave the keyboard open.
		setKeyboardVisible(false);
		super.clearFocus();
		searchText.clearFocus();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes a pending focus task so it does not run after the view leaves the window.
		removeCallbacks(updateFocusTask);
		super.onDetachedFromWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		// Posted rather than run inline so it runs after the focus change has finished
		// dispatching.
		post(updateFocusTask);
	}

	Runnable updateFocusTask = new Runnable() {
		@SuppressWarnings("unused")
		@Override
		public void run() {
			boolean hasFocus = searchText.hasFocus();
			invalidate();
		}
	};

	private void setKeyboardVisible(boolean visible) {
		if (visible) {
			// post showKeyboardTask
			post(showKeyboardTask);
		} else {
			// cancel previous request to turn kbd on
			removeCallbacks(showKeyboardTask);
			InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager != null)
				manager.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}

	private Runnable showKeyboardTask = new Runnable() {
		@Override
		public void run() {
			InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager != null) {
				try {
					// The method is looked up by name through reflection. Any exception, such as a
					// missing method or denied access, falls back to the public showSoftInput on
					// this view.
					Method showSoftInputMethod = manager.getClass().getMethod("showSoftInputUnchecked", int.class, ResultReceiver.class);
					showSoftInputMethod.setAccessible(true);
					showSoftInputMethod.invoke(manager, 0, null);
				} catch (Exception e) {
					manager.showSoftInput(DradatroSearchView.this, 0);
				}
			}
		}
	};

	public static class SearchAutoComplete extends AutoCompleteTextView {
		public SearchAutoComplete(Context context) {
			super(context);
		}

		public SearchAutoComplete(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
		}

		public SearchAutoComplete(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public int getThreshold() {
			return threshold;
		}

		public void setThreshold(int threshold) {
		}

		@Override
		public boolean enoughToFilter() {
			return true;
		}

		@Override
		public void onWindowFocusChanged(boolean hasWindowFocus) {
			super.onWindowFocusChanged(hasWindowFocus);
			// show the keyboard again when the window regains focus while the search view is focused
			if (hasWindowFocus && searchView.hasFocus() && getVisibility() == View.VISIBLE) {
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(this, 0);
			}
		}

		@Override
		protected void onFocusChanged(boolean focused, int direction, Rect prev) {
			super.onFocusChanged(focused, direction, prev);
			searchView.post(searchView.updateFocusTask);

			// On gaining focus, the current text is filtered and the dropdown opened right away,
			// without waiting for a keystroke.
			if (focused) {
				performFiltering(getText(), 0);
				showDropDown();
			}

		}

		private int threshold;
		DradatroSearchView<?> searchView;

		@Override
		public boolean onKeyPreIme(int keyCode, KeyEvent event) {

			// A first back press down is tracked and consumed. On release, if the press was
			// tracked and not cancelled, focus and the keyboard are dropped and the event is
			// consumed, so back closes the search rather than reaching the activity. Other keys
			// and states fall through to the superclass.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
					KeyEvent.DispatcherState state = getKeyDispatcherState();
					if (state != null) {
						state.startTracking(event, this);
					}
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP) {
					KeyEvent.DispatcherState state = getKeyDispatcherState();
					if (state != null) {
						state.handleUpEvent(event);
					}
					if (event.isTracking() && !event.isCanceled()) {
						searchView.clearFocus();
						searchView.setKeyboardVisible(false);
						return true;
					}
				}
			}
			return super.onKeyPreIme(keyCode, event);
		}
	}

	public void setHint(String hint) {
		searchHint.setText(hint);
	}

	public void setHint(int hintId) {
		searchHint.setText(hintId);
	}

	/**
	 * Sets the AutoComplete data for the internal {@link SearchAdapter}
	 * 
	 * @param items The items to be displayed in the list.
	 * @param activity The {@link Activity} where this custom view is used. The dropdown is only shown while this {@link Activity} is not finishing
	 */
	public void setAutoCompleteData(List<SearchAdapter.SearchItem> items, final Activity activity) {
		// Delegates with an immediate dropdown refresh.
		setAutoCompleteData(items, true, activity);
	}

	/**
	 * Sets the AutoComplete data for the internal {@link SearchAdapter}
	 * 
	 * @param items The items to be displayed in the list.
	 * @param refreshDropDownNow Flag indicating if the dropdown of the {@link #searchText} should be refreshed now
	 * @param activity The {@link Activity} where this custom view is used. The dropdown is only shown while this {@link Activity} is not finishing
	 */
	public void setAutoCompleteData(List<SearchAdapter.SearchItem> items, boolean refreshDropDownNow, final Activity activity) {
		this.suggestionAdapter.items = items;
		this.suggestionAdapter.notifyDataSetChanged();
		if (refreshDropDownNow) {
			
			// Posted so the dropdown opens after the adapter change has been processed; a null
			// activity suppresses showing entirely.
			this.searchText.post(new Runnable() {
				@Override
				public void run() {
					if (activity != null && !activity.isFinishing()) {
						searchText.showDropDown();
					}
				}
			});
		}
	}

}
