/*
 * Shows a forum module's account screen as two list cards: one with sign-in, sign-up, messages,
 * conversations, profile and sign-out rows, and one with people and statistics rows.
 * onActivityCreated reads the module id from the arguments, fetches the account from the forum
 * manager, hides both cards and starts LoadAccountTask. In the background that task loads missing
 * settings and the user, signing in with stored credentials when no session exists; back on the UI
 * thread it builds fresh cards, shows them and fades out the progress bar. Which rows appear
 * depends on the account's sign-in state and config flags at the moment a card is built, so each
 * reload through LoadAccountTask rebuilds both cards. Row clicks start forum activities carrying
 * the module id as ARG_MODULE_ID, and the options menu's search field hands submitted queries to
 * the search activity.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.web.BaseFragment;
import com.wellaren.helper.ColorUtil;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.util.BackgroundTask;
import com.facebook.common.util.UriUtil;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.les.fonctions.excel.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
	/**
	 * Read from the arguments in onActivityCreated and passed as ARG_MODULE_ID to every activity
	 * started here, as well as to the forum manager calls in both background tasks.
	 */
	protected long moduleId;
	/**
	 * Holds the most recent load; the refresh item checks its status so that only one load runs at
	 * a time.
	 */
	private LoadAccountTask loadTask;
	/**
	 * Fetched once in onActivityCreated and shared by the load task, both cards and the click
	 * handlers; the cards read it when built, and sign-out sets its user to null.
	 */
	private ForumAccount account;
	/**
	 * Cast from the application context in onCreate; supplies the theme, forum manager and
	 * credential store, and is the Context used to start activities.
	 */
	protected ApplicationContext appContext;

	/**
	 * Set in onCreateOptionsMenu only when search is shown for this account and host.
	 */
	private SearchView searchView;
	protected MenuItem searchItem = null;

	/**
	 * Both card views are looked up in the activity's layout, hidden until the first load
	 * finishes, and then filled with freshly built cards on each load.
	 */
	private CardViewNative forumCard;
	private CardViewNative accountCard;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this the fragment never receives onCreateOptionsMenu, so neither the refresh nor
		// the search item would appear.
		this.setHasOptionsMenu(true);
		// Requires the application class to be ApplicationContext, or the cast throws; it runs
		// here because onCreateView already reads the theme from it.
		this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView;
		// Any PrimaryBgColor other than exactly "DARK" gets the light layout; the same test picks
		// row layouts, header title colours and the default avatar below.
		if (this.appContext.themeManager.displayTheme.PrimaryBgColor.equals("DARK")) {
			rootView = inflater.inflate(R.layout.forum_account_dark, null);
		} else {
			rootView = inflater.inflate(R.layout.forum_account_light, null);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getLong returns 0 when the key is absent, and the module id then used for every lookup
		// and launched activity is 0.
		this.moduleId = getArguments().getLong("ARG_MODULE_ID");
		
		// The account must be set before the load task runs, because loadAccount and both cards
		// dereference it without a null check.
		this.account = this.appContext.forumManager.getAccount(this.moduleId);

		// Activity Cards
		this.accountCard = (CardViewNative) this.getActivity().findViewById(R.id.card_account);
		this.accountCard.setVisibility(View.GONE);
		this.forumCard = (CardViewNative) this.getActivity().findViewById(R.id.card_forum);
		this.forumCard.setVisibility(View.GONE);

		// Load list
		loadTask = new LoadAccountTask();
		// The first load starts here; later loads come from the refresh item, request code 111, or
		// sign-out when the host is not MainActivity.
		loadTask.execute();
	}

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The same menu resource supplies both the refresh and the search item; the code below
        // only adjusts their visibility and icons.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);
        try {
        	MenuItem refreshItem = menu.findItem(R.id.menu_refresh);

        	searchItem = menu.findItem(R.id.menu_search);
    		// Search is offered when the account allows searching or is signed in, and only when
    		// hosted by MainActivity; every other case hides the item.
    		if ((this.account.canSearch() || this.account.isSignedIn()) && this.getActivity() instanceof MainActivity) {
    			searchItem.setVisible(true);
	            searchView = (SearchView) searchItem.getActionView();
	            try {
	            	// Sets the default or resting state of the search field. If true, a single search icon is shown by default and
	                // expands to show the text field and other buttons when pressed. Also, if the default state is iconified, then
	                // it collapses to that state when the close button is pressed. Changes to this property will take effect
	                // immediately. The default value is true.
	                // If true, this also enables escaping by removing the text in the query text field and then
	                // collapsing the view as normal. If false, the close button will only be shown when the query text is not empty
	                // and does not support escaping. Changes to this property will take effect immediately.
	            	searchView.setIconifiedByDefault(true);
	            	searchView.setQueryHint(getString(R.string.search_hint));
	            	
	            	// Assumes current activity is the searchable activity
	            	SearchManager searchManager = (SearchManager) this.appContext.getSystemService(Context.SEARCH_SERVICE);
	            	// The searchable info is taken for the host activity's component; if the
	            	// search service is missing, the view keeps working through the listeners set
	            	// below.
	            	if (searchManager != null) {
	            		SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
	                    searchView.setSearchableInfo(searchableInfo);
	            	}
	            	
	                // Listener to fire off our submit
	                searchView.setOnQueryTextListener(this);
	                searchView.setOnCloseListener(this);
	            } catch (Exception ex) {
	            	ErrorLogger.log(ex);
	            }
	            // Icons follow the action bar's contrast colour, so a background whose contrast
	            // colour is white gets white icons and any other gets black. Because this runs
	            // only inside the search branch, the refresh icon keeps the menu's default when
	            // search is hidden.
	            if (ColorUtil.getContrastColor(Color.parseColor(this.appContext.themeManager.displayTheme.ActionBarBgColor)) == Color.WHITE) {
	            	refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
					searchItem.setIcon(R.drawable.ic_search_white_24dp);
				} else {
					refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
					searchItem.setIcon(R.drawable.ic_search_black_24dp);
				}
			} else {
				searchItem.setVisible(false);
			}
        } catch (Exception ex) {
        	// Any exception while configuring the menu is logged, and the menu stays as inflated.
        	ErrorLogger.log(ex);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		int id = item.getItemId();
		// A tap while a load is still running is ignored rather than starting a second task that
		// would replace the cards twice; the event still goes to the superclass.
		if (id == R.id.menu_refresh) {
			if (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED) {
				loadTask = new LoadAccountTask();
				loadTask.execute();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		// Only request code 111 triggers a reload; every other request code is ignored here.
		case 111:
			loadTask = new LoadAccountTask();
			loadTask.execute();
			break;
		}
	}

	/**
	 * Runs loadAccount off the UI thread, shows the progress bar before it starts, and rebuilds
	 * both cards after it ends; the refresh handler reads its status field.
	 */
	private final class LoadAccountTask extends BackgroundTask {
		@Override
		protected Object doInBackground() {
			// The Boolean result is not read by onPostExecute, so the cards are rebuilt after
			// failures too, using whatever state the account has at that moment.
			return loadAccount();
		}

		private Boolean loadAccount() {
			try {
				// Settings are requested only while account.config is null, so once config is set
				// a reload skips this call.
				if (account.config == null) {
					appContext.forumManager.loadSettings(moduleId);
				}
				if (account.user == null) {
					// A sign-in is attempted only when the forum manager reports no session; after
					// a sign-out the store may return null credentials, and these are still passed
					// to signIn.
					if (!appContext.forumManager.isSignedIn()) {
						String userName = appContext.credentialStore.getUserName(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumManager.signIn(userName, password);
					}
					// The user is loaded only while account.user is null, so a signed-in account
					// with a user already loaded makes the whole background step a no-op.
					appContext.forumManager.loadUser(moduleId);
				}
			} catch (Exception ex) {
				// The first failure skips the remaining steps: if signIn throws, loadUser is not
				// called and the account card shows the signed-out rows.
				ErrorLogger.log(ex);
				return false;
			}
			return true;
		}

		@Override
		protected void onPreExecute() {
			try {
				// If the fragment has no view yet, the lookup throws; the exception is logged and
				// the load continues without a visible progress bar.
				ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
				progressBar.setVisibility(View.VISIBLE);
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			// A detached fragment has no usable activity or resources, so building the cards,
			// which calls getString, is skipped altogether.
			if (!isAdded()) {
				return;
			}
			
			// init builds the header and rows from the account's current state. setCard is used
			// the first time and replaceCard afterwards, so the card view swaps content instead of
			// being set twice.
			AccountCard accountCard = new AccountCard(appContext);
			accountCard.init();
			if (ForumAccountFragment.this.accountCard.getCard() == null) {
				ForumAccountFragment.this.accountCard.setCard(accountCard);
			}
			else{
				ForumAccountFragment.this.accountCard.replaceCard(accountCard);
			}
			ForumAccountFragment.this.accountCard.setVisibility(View.VISIBLE);
			
			ForumCard forumCard = new ForumCard(appContext);
			forumCard.init();
			if (ForumAccountFragment.this.forumCard.getCard() == null) {
				ForumAccountFragment.this.forumCard.setCard(forumCard);
			}
			else{
				ForumAccountFragment.this.forumCard.replaceCard(forumCard);
			}
			// Both cards stay hidden until the first completed load, even when it failed.
			ForumAccountFragment.this.forumCard.setVisibility(View.VISIBLE);
			
			try {
				// The progress bar fades out, and ProgressHideListener hides it once the animation
				// ends, since a view animation alone leaves the view visible afterwards.
				if (getView() != null) {
					ProgressBar progressBar = (ProgressBar) getView().findViewById(R.id.progress);
					Animation fadeOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_fast);
					fadeOutAnim.setAnimationListener(new ProgressHideListener(progressBar));
					progressBar.startAnimation(fadeOutAnim);
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			
		}

		@Override
		protected void onCancelled() {

		}
	}

    @Override
    public boolean onQueryTextSubmit(String query) {
		// The query and module id travel as extras, so the search activity can run on its own
		// without this fragment.
		Intent searchIntent = new Intent(this.appContext, ForumSearchActivity.class);
		searchIntent.putExtra("ARG_MODULE_ID", this.moduleId);
		searchIntent.putExtra("ARG_SEARCH_QUERY", query);
		this.appContext.startActivity(searchIntent);
        
		// Collapsing returns the search field to its icon, so coming back from the search screen
		// shows the menu as it was.
		searchItem.collapseActionView();
        // Returning true marks the query as handled, so the SearchView does not run its default
        // submit on top of the activity started above.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false keeps the SearchView's default behaviour while the user types.
        return false;
    }

    @Override
    public boolean onClose() {
        // Returning false lets the SearchView clear and collapse itself as usual when closed.
        return false;
    }

	/**
	 * The card library calls initCardHeader, initCard and initChildren from init, then
	 * setupChildView for each row; all of them read the fragment's account directly.
	 */
	public final class AccountCard extends CardWithList {

		private List<ListObject> cards;

		public AccountCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			AccountHeader header = new AccountHeader(getContext());
			// The user name appears as the title only when signed in with a non-empty name.
			// Otherwise the header keeps a null avatarUrl and shows the theme's default avatar.
			if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
				header.setTitle(account.user.userName);
				header.avatarUrl = account.user.avatarUrl;
			}
			else
			{
				header.setTitle(getString(R.string.account));
			}
			return header;
		}

		@Override
		protected void initCard() {
			setSwipeable(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			// Rows are added in a fixed order. For example, a signed-in account that can message
			// but not converse gets Messages, Profile, Sign out, while a signed-out account with
			// signUpEnabled "1" gets Sign in, Sign up.
			cards = new ArrayList<ListObject>();

			if (!account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_in);
				item.action = "SIGNIN";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item);
			}

			// Sign-up is offered only when the forum configuration enables it
			if (!account.isSignedIn() && account.config != null && account.config.signUpEnabled != null
					&& account.config.signUpEnabled.equals("1")) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_up);
				item.action = "SIGNUP";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item);
			}

			// Message
			if (account.isSignedIn() && account.canMessage()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.messages);
				item.action = "MESSAGE";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(item);
			}

			// Conversation
			if (account.isSignedIn() && account.canConverse()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.conversations);
				item.action = "CONVERSATION";
				item.iconRes = R.drawable.ic_message_grey600_18dp;
				cards.add(item);
			}
			
			// Profile
			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.profile);
				item.action = "PROFILE";
				item.iconRes = R.drawable.ic_account_circle_grey600_48dp;
				cards.add(item);
			}

			if (account.isSignedIn()) {
				AccountItem item = new AccountItem(this);
				item.label = getString(R.string.sign_out);
				item.action = "SIGNOUT";
				item.iconRes = R.drawable.ic_person_grey600_18dp;
				cards.add(item);
			}

			return cards;
		}

		@Override
		public View setupChildView(ListObject cardItem, View view) {

			// Every row uses the same three views. value is never assigned for these items, so the
			// value text is set from a null field.
			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);

			AccountItem item = (AccountItem) cardItem;
			label.setText(item.label);
			value.setText(item.value);
			imageView.setImageResource(item.iconRes);
			// All icons get the same fixed ARGB tint with alpha 200, whichever drawable the row
			// uses.
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int getChildLayoutId() {
			// Both cards pick the row layout with the same theme test used for the fragment's own
			// layout.
			if (appContext.themeManager.displayTheme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		/**
		 * The card header shows the user's avatar when initCardHeader supplied a URL, otherwise a
		 * theme-matched default avatar, with the title coloured for the theme.
		 */
		public final class AccountHeader extends CardHeader {

			public String avatarUrl;

			public AccountHeader(Context context) {
				// AccountHeader and ForumHeader share this header layout, so both look up the same
				// icon and title ids.
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView header_ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (header_ico != null) {
						try {
							PipelineDraweeControllerBuilder controllerBuilder;
							// Three cases reach the same controller setup: empty URL on the dark
							// theme, empty URL on the light theme, or a remote URL parsed from
							// avatarUrl. Passing the old controller lets the pipeline reuse it
							// when the header is redrawn.
							if (TextUtils.isEmpty(this.avatarUrl)) {
								if (appContext.themeManager.displayTheme.PrimaryBgColor.equals("DARK")) {
									controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_dark)).build());
									// With autoplay off, an animated avatar does not start playing
									// on its own.
									controllerBuilder.setAutoPlayAnimations(false);
									header_ico.setController(controllerBuilder.setOldController(header_ico.getController()).build());
								} else {
									controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(UriUtil.getUriForResourceId(R.drawable.default_avatar_light)).build());
									controllerBuilder.setAutoPlayAnimations(false);
									header_ico.setController(controllerBuilder.setOldController(header_ico.getController()).build());
								}
							} else {
								controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.avatarUrl)).build());
								controllerBuilder.setAutoPlayAnimations(false);
								header_ico.setController(controllerBuilder.setOldController(header_ico.getController()).build());
							}
						} catch (Exception e) {
							ErrorLogger.log(e);
						}
					}

					TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
					if (headerTitle != null) {
						// mTitle is the value given to setTitle in initCardHeader.
						headerTitle.setText(mTitle);
						if (appContext.themeManager.displayTheme.PrimaryBgColor.equals("DARK")) {
							headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		/**
		 * The action string decides what a click does; label, value and iconRes only feed
		 * setupChildView.
		 */
		public final class AccountItem extends DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public AccountItem(Card parentCard) {
				super(parentCard);
				// Each row gets its own listener, which compares the clicked item's action against
				// fixed strings; an action matching none of them does nothing.
				OnItemClickListener onItemClickListener = new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject cardItem) {
						AccountItem item = (AccountItem) cardItem;
						if (item.action.equals("MESSAGE")) {
							Intent intent = new Intent(appContext, ForumMessageActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("CONVERSATION")) {
							Intent intent = new Intent(appContext, ForumConversationActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("SETTINGS")) {
							Intent intent = new Intent(appContext, ForumSettingsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("PROFILE")) {
							// Signed-in state is checked again at click time, since the account
							// may have changed after the card was built.
							if (account.isSignedIn()) {
								Intent intent = new Intent(appContext, ForumProfileActivity.class);
								intent.putExtra("ARG_MODULE_ID", moduleId);
								intent.putExtra("ARG_USER_NAME", account.user.userName);
								intent.putExtra("ARG_USER_ID", account.user.userId);
								appContext.startActivity(intent);
							} 
						} else if (item.action.equals("SIGNIN")) {
							Intent intent = new Intent(appContext, ForumSignInActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							// Sign-in and sign-up are started from the host activity with request
							// codes 3 and 7, so their results reach the activity's
							// onActivityResult rather than this fragment's.
							getActivity().startActivityForResult(intent, 3);
						} else if (item.action.equals("SIGNUP")) {
							Intent intent = new Intent(appContext, ForumSignUpActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							getActivity().startActivityForResult(intent, 7);
						} else if (item.action.equals("SIGNOUT")) {
							// Nothing changes unless the user confirms; the negative button only
							// dismisses the dialog.
							new AlertDialog.Builder(getActivity()).setIcon(android.R.drawable.ic_dialog_alert).setMessage(
									getString(R.string.sign_out_prompt)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Sign-out clears the user first so the rebuilt account card
									// shows the signed-out rows. It then clears the stored
									// credentials, because loadAccount signs in again with
									// whatever the store returns whenever account.user is null.
									// The server session is cleared in the background, and only
									// then is the main screen refreshed, or this card reloaded in
									// another host.
									account.user = null;

									// Forget stored credentials and clear the session in the background
									appContext.credentialStore.setUserName(account, null);
									appContext.credentialStore.setPassword(account, null);
									new ClearSessionTask().execute();
									if (getActivity() instanceof MainActivity) {
										((MainActivity) getActivity()).refresh();
									} else {
										loadTask = new LoadAccountTask();
										loadTask.execute();
									}
								}
							}).setNegativeButton(getString(R.string.no), null).show();
						}

					}
				};
				this.setOnItemClickListener(onItemClickListener);
			}
		}

		/**
		 * Asks the forum manager to clear the session for this module, stores the answer in
		 * signedOut, then clears the manager's session token and user.
		 */
		private final class ClearSessionTask extends BackgroundTask {
			private boolean signedOut;

			@Override
			protected Object doInBackground() {
				this.signedOut = appContext.forumManager.clearSession(moduleId);
				// The local session fields are cleared after clearSession returns, whatever it
				// reported, so later loads treat the manager as signed out.
				appContext.forumManager.sessionToken = null;
				appContext.forumManager.sessionUser = null;
				return null;
			}

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected void onPostExecute(Object result) {
				// Besides the isAdded check, completion has no visible effect on the fragment.
				try {
					if (!isAdded()) {
						return;
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					return;
				}
			}

			@Override
			protected void onCancelled() {
			}
		}

	}
	
	/**
	 * Built the same way as AccountCard, but lists forum-wide rows whose click handlers open
	 * people and statistics screens.
	 */
	public final class ForumCard extends CardWithList {

		private List<ListObject> cards;

		public ForumCard(Context context) {
			super(context);
		}

		@Override
		protected CardHeader initCardHeader() {
			ForumHeader header = new ForumHeader(getContext());
			// imageUrl is never set here, so setupInnerViewElements hides this header's icon.
			header.setTitle(getString(R.string.forum));
			return header;
		}

		@Override
		protected void initCard() {
			setSwipeable(false);
		}

		@Override
		protected List<ListObject> initChildren() {
			cards = new ArrayList<ListObject>();

			// People
			if (account.config != null && !account.isRestricted()
					&& ((account.config.memberListEnabled != null && account.config.memberListEnabled.equals("1")) || account.isSignedIn())) {
				// People needs loaded config and an unrestricted account, plus either
				// memberListEnabled "1" or a signed-in account. For example, signed out with
				// memberListEnabled "0" leaves only Statistics.
				ForumItem item = new ForumItem(this);
				item.label = getString(R.string.people);
				item.action = "PEOPLE";
				item.iconRes = R.drawable.ic_group_grey600_48dp;
				cards.add(item);
			}

			// Statistics
			ForumItem item = new ForumItem(this);
			item.label = getString(R.string.statistics);
			item.action = "STATISTICS";
			item.iconRes = R.drawable.ic_view_list_grey600_18dp;
			cards.add(item);

			return cards;
		}

		@Override
		public View setupChildView(ListObject cardItem, View view) {

			TextView label = (TextView) view.findViewById(R.id.row_label);
			TextView value = (TextView) view.findViewById(R.id.row_value);
			ImageView imageView = (ImageView) view.findViewById(R.id.icon);

			ForumItem item = (ForumItem) cardItem;
			label.setText(item.label);
			value.setText(item.value);
			imageView.setImageResource(item.iconRes);
			imageView.setColorFilter(Color.argb(200, 60, 178, 239));

			return view;
		}

		@Override
		public int getChildLayoutId() {
			if (appContext.themeManager.displayTheme.PrimaryBgColor.equals("DARK")) {
				return R.layout.forum_account_cardwithlist_item_dark;
			} else {
				return R.layout.forum_account_cardwithlist_item_light;
			}
		}

		public final class ForumHeader extends CardHeader {

			public String imageUrl;
			
			public ForumHeader(Context context) {
				super(context, R.layout.forum_account_cardwithlist_header_main);
			}

			@Override
			public void setupInnerViewElements(View view) {
				if (view != null) {
					SimpleDraweeView header_ico = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
					if (header_ico != null) {
						// With no image URL the icon view is removed from the layout, and the
						// title takes its space.
						if (TextUtils.isEmpty(this.imageUrl)) {
							header_ico.setVisibility(View.GONE);
						} else {
							try {
								PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder().setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(this.imageUrl)).build());
								controllerBuilder.setAutoPlayAnimations(false);
								header_ico.setController(controllerBuilder.setOldController(header_ico.getController()).build());
							} catch (Exception e) {
								ErrorLogger.log(e);
							}
						}
					}

					TextView headerTitle = (TextView) view.findViewById(R.id.card_header_title);
					if (headerTitle != null) {
						headerTitle.setText(mTitle);
						if (appContext.themeManager.displayTheme.PrimaryBgColor.equals("DARK")) {
							headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						} else {
							headerTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
						}
					}
				}
			}
		}

		public final class ForumItem extends DefaultListObject {
			public String label;
			public String value;
			public int iconRes;
			public String action;

			public ForumItem(Card parentCard) {
				super(parentCard);
				// Only STATISTICS and PEOPLE are handled; any other action does nothing.
				OnItemClickListener onItemClickListener = new OnItemClickListener() {
					@Override
					public void onItemClick(ListObject cardItem) {
						ForumItem item = (ForumItem) cardItem;

						if (item.action.equals("STATISTICS")) {
							Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						} else if (item.action.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
							intent.putExtra("ARG_MODULE_ID", moduleId);
							appContext.startActivity(intent);
						}
					}
				};
				this.setOnItemClickListener(onItemClickListener);
			}
		}

	}

	/**
	 * Hides the progress bar when its fade-out ends; without this the bar would show again, since
	 * a finished view animation leaves visibility unchanged.
	 */
	final class ProgressHideListener implements Animation.AnimationListener {
		private ProgressBar progressBar;

		public ProgressHideListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}
	}
}
