/*
 * A FrameLayout that inflates a message list, optionally with pull-to-refresh, plus loading and
 * empty views, and fills the list from a MessageLoader on a background AsyncTask. Every load goes
 * through executeLoadMessages, whether it comes from construction, a pull, a loader change or
 * clearAndReload, and each load replaces mTask. The adapter is created lazily by the first
 * non-empty load or the first add, so most methods check it for null. Existing items stay visible
 * during a reload, and the empty view appears only when the list ends up with nothing to show.
 */
package com.fentavio.app.mensagensparacelular.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.fentavio.app.mensagensparacelular.R;
import com.fentavio.app.mensagensparacelular.adapters.SimpleMessagesListAdapter;
import com.fentavio.app.mensagensparacelular.persistence.Message;
import com.fentavio.app.mensagensparacelular.persistence.MessageLoader;

import eu.erikw.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MensagensLayout extends FrameLayout {

	private MessageLoader mLoader;
	private boolean mShowCategoryName;

	private ListView mListView;
	private ViewGroup mEmptyView;
	private View mLoadingView;
	private ArrayAdapter<Message> mAdapter;
	private AsyncTask<Void, Void, List<Message>> mTask;
	
	/**
	 * A pull gesture reruns the same load as construction; onPostExecute ends the refresh
	 * indicator.
	 */
	private PullToRefreshListView.OnRefreshListener onRefreshListener = new PullToRefreshListView.OnRefreshListener() {
		
		@Override
		public void onRefresh() {
			executeLoadMessages();
		}
	};

	public MensagensLayout(Context context, MessageLoader loader, boolean showCategoryName, boolean isPullToRefreshAvailable) {
		super(context);
		mLoader = loader;
		mShowCategoryName = showCategoryName;
		init(isPullToRefreshAvailable);
	}

	private void init(boolean isPullToRefreshAvailable) {
		// The flag picks the layout; the instanceof checks later depend on the pull-to-refresh
		// layout holding a PullToRefreshListView under the same id.
		View v = inflate(getContext(), isPullToRefreshAvailable ? R.layout.layout_mensagens_pullrefresh : R.layout.layout_mensagens, this);

		mLoadingView = v.findViewById(R.id.layout_mensagens_loading);
		mEmptyView = (ViewGroup)v.findViewById(R.id.layout_mensagens_empty);
		mListView = (ListView)v.findViewById(R.id.list_mensagens);
		
		if (mListView instanceof PullToRefreshListView) {
			((PullToRefreshListView)mListView).setOnRefreshListener(onRefreshListener);
		}

		executeLoadMessages();
	}
	
	
	/**
	 * Executa o loader assíncrono.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void executeLoadMessages() {
		
		mTask = new LoaderAsyncTask();
		
		// From Honeycomb on, plain execute runs tasks one at a time on a shared serial executor,
		// so the thread pool is used to keep this load from waiting behind other tasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			mTask.execute();
		}
	}

	public void stopLoading() {
		// Only a task still running is cancelled, and a cancelled task never applies its result to
		// the adapter.
		if (mTask != null && mTask.getStatus() == AsyncTask.Status.RUNNING) {
			mTask.cancel(true);
		}
	}

	public MessageLoader getMessageLoader() {
		return mLoader;
	}

	public void setMessageLoader(MessageLoader loader) {
		// Stops the old loader's task so its result cannot overwrite the list fetched with the new
		// loader.
		stopLoading();
		mLoader = loader;
		if (mAdapter != null) {
			mAdapter.clear();
			if (mAdapter.getCount() > 0) {
				mListView.setSelection(0);
			}
		}
		executeLoadMessages();
	}

	public void clearAndReload() {
		stopLoading();
		if (mAdapter != null) {
			mAdapter.clear();
		}
		executeLoadMessages();
	}

	public void setEmptyView(View v) {
		mEmptyView.removeAllViews();
		mEmptyView.addView(v);
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mListView.setOnItemClickListener(listener);
	}

	public void add(Message msg) {
		if (mAdapter != null) {
			mAdapter.add(msg);
		}
		else {
			// A growable list is passed because the adapter later adds and removes messages
			// through it.
			List<Message> list = new ArrayList<Message>(5);
			list.add(msg);
			createListAdapter(list);
		}
		showList();
	}

	public void remove(Message msg) {
		if (mAdapter != null) {
			mAdapter.remove(msg);
			refreshViewVisibilityStates();
		}
	}
	
	/**
	 * Atualiza o status de visibilidade da lista/ mensagens de loading ou vazio.
	 */
	private void refreshViewVisibilityStates() {
		// With no items, the empty view stays hidden while the loading view is up so the two never
		// show together, and the list is hidden either way.
		if (mAdapter == null || mAdapter.getCount() <= 0) {
			if (mLoadingView.getVisibility() == VISIBLE) {
				mEmptyView.setVisibility(INVISIBLE);
			} else {
				mEmptyView.setVisibility(VISIBLE);
			}
			mListView.setVisibility(INVISIBLE);
		} else {
			showList();
		}
	}

	/**
	 * Mostra a lista {@linkplain #mListView}, escondendo as visões de loading e vazio.
	 */
	private void showList() {
		mLoadingView.setVisibility(INVISIBLE);
		mEmptyView.setVisibility(INVISIBLE);
		mListView.setVisibility(VISIBLE);
	}
	
	private void createListAdapter(List<Message> msgs) {

		mAdapter = new SimpleMessagesListAdapter(getContext(), msgs, mShowCategoryName);
		mListView.setAdapter(mAdapter);
	}
	
	public void notifyDataSetChanged() {
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	public void setShowCategoryName(boolean showCategoryName) {
		mShowCategoryName = showCategoryName;
		if (mAdapter != null && mAdapter instanceof SimpleMessagesListAdapter) {
			((SimpleMessagesListAdapter)mAdapter).setShowCategoryName(mShowCategoryName);
		}
	}

	private class LoaderAsyncTask extends AsyncTask<Void, Void, List<Message>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading view shows only when nothing is on screen, so a pull-to-refresh over
			// existing items keeps them visible.
			if (mAdapter == null || mAdapter.getCount() == 0) {
				/* We won't hide the layout if we already have some message to display */
				mLoadingView.setVisibility(VISIBLE);
				mEmptyView.setVisibility(INVISIBLE);
				mListView.setVisibility(INVISIBLE);
			}
		}

		@Override
		protected List<Message> doInBackground(Void... params) {
			List<Message> list;
			try {
				list = mLoader.loadMessages();
			}
			catch (Exception e) {
				e.printStackTrace();
				list = new ArrayList<Message>(0);
			}

			return list;
		}

		@TargetApi(Build.VERSION_CODES.HONEYCOMB)
		@Override
		protected void onPostExecute(List<Message> result) {
			super.onPostExecute(result);

			if (isCancelled()) {
				return;
			}

			mLoadingView.setVisibility(INVISIBLE);

			// An empty result keeps messages already in the adapter; for example, a refresh that
			// fails over ten shown items only hides the loading view and leaves the ten in place.
			if (result.size() == 0) {
				if (mAdapter == null || mAdapter.getCount() == 0) {
					/* 
					 * If we already have data in the adapter, just hide the loader view and don't bother to show the empty view.
					 */
					mEmptyView.setVisibility(VISIBLE);
					mListView.setVisibility(INVISIBLE);
				}
			}
			else {
				mEmptyView.setVisibility(INVISIBLE);
				mListView.setVisibility(VISIBLE);

				if (mAdapter == null) {
					createListAdapter(result);
				}
				else {
					// Older platforms lack addAll, so items are added with notifications
					// suppressed and a single notifyDataSetChanged follows instead of one per
					// item.
					mAdapter.clear();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						mAdapter.addAll(result);
					} else {
						mAdapter.setNotifyOnChange(false);
						for (Message msg : result) {
							mAdapter.add(msg);
						}
						mAdapter.setNotifyOnChange(true);
						mAdapter.notifyDataSetChanged();
					}
				}
			}
			
			// Ends the refresh animation after both empty and non-empty results.
			if (mListView instanceof PullToRefreshListView) {
				((PullToRefreshListView)mListView).onRefreshComplete();
			}
		}
	}
}
