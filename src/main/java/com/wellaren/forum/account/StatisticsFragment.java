/*
 * Shows a forum account's statistics as a card that has one row for each figure the server
 * returns, and loads them off the UI thread. onActivityCreated reads the module id, looks up the
 * account, hides the card and the empty view, and starts a StatisticsLoadTask. The refresh menu
 * item and a result for request code 111 also start a load. The task fetches account info if
 * needed and then the statistics, turns each non-null count into a row, and then either installs a
 * new StatisticsCard or shows the empty view. Last, it fades out the progress bar. Layouts and
 * colours switch between light and dark variants based on the theme's PrimaryBgColor.
 */
package com.wellaren.forum.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import android.widget.Toast;

import com.wellaren.context.ApplicationContext;
import com.wellaren.helper.ColorUtil;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.forum.ServiceResult;
import com.wellaren.model.StatisticRow;
import com.wellaren.model.forum.ForumAccount;
import com.wellaren.model.forum.ForumStatistics;
import com.wellaren.util.BackgroundTask;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.les.fonctions.excel.R;

import it.gmariotti.cardslib.library.internal.Card;
import it.gmariotti.cardslib.library.internal.CardHeader;
import it.gmariotti.cardslib.library.prototypes.CardWithList;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public final class StatisticsFragment extends Fragment {

	//#region Fields (6)

	protected ApplicationContext app;
    /**
     * Read from the "ARG_MODULE_ID" argument and passed as the key to every forumManager call;
     * Bundle.getLong yields 0 if the key is absent.
     */
    protected long moduleId;
    /**
     * Looked up through the activity's view hierarchy, not the fragment's own view, and kept
     * hidden until a load produces at least one row.
     */
    private CardViewNative statisticsCard;
	/**
	 * Shown instead of the card when a load fails or yields no rows.
	 */
	private TextView emptyView;
    /**
     * Looked up once in onActivityCreated; fetchStatistics reads its administrationEmail to decide
     * whether account info must be fetched first.
     */
    private ForumAccount forumInfo;

	/**
	 * Holds the most recently started load; the refresh menu checks its status so that it does not
	 * start a second load while one is running.
	 */
	private StatisticsLoadTask loadTask;

	//#endregion Fields

	//#region Public Methods (6)

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityResult(int, int, android.content.Intent)
     */
	@Override
	public final void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Starts a new load without checking loadTask's status, so it can overlap one that is
		// still running; the reference then points only to the newest task.
		if (requestCode == 111) {
			// Reload statistics
			loadTask = new StatisticsLoadTask();
			loadTask.execute();
		}
	}

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
     */
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

		// Needs the application object to be an ApplicationContext, or the cast throws; app must
		// be set before onCreateView, the menu callbacks or a load read it.
		this.app = (ApplicationContext) getActivity().getApplicationContext();
	}

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public final void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getArguments() must be non-null here or this line throws.
        this.moduleId = getArguments().getLong("ARG_MODULE_ID");
        this.forumInfo = app.forumManager.getAccount(this.moduleId);

        // Create Card
        this.statisticsCard = (CardViewNative) getActivity().findViewById(R.id.card_statistics_stats);
        // The card and the empty view both start hidden, so neither flashes before the first
        // result decides which one to show.
        statisticsCard.setVisibility(View.GONE);
        emptyView = (TextView) getActivity().findViewById(R.id.empty);
        emptyView.setVisibility(View.GONE);

        // Create & Execute Task
        loadTask = new StatisticsLoadTask();
        // The first load starts here, after moduleId and forumInfo are set, because the background
        // work reads both.
        loadTask.execute();
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu, android.view.MenuInflater)
     */
    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.forum_statistics_option_menu, menu);

        try {
            MenuItem menuRefresh = menu.findItem(R.id.menu_refresh);
            // Color.parseColor throws on a malformed theme string; the catch below then keeps
            // whatever icon the menu resource declares.
            int actionbarColor = Color.parseColor(app.themeManager.displayTheme.ActionBarBgColor);
            int fontColorContrast = ColorUtil.getContrastColor(actionbarColor);
            // A white contrast colour means the action bar is dark, so the white refresh icon is
            // chosen; any other contrast colour gets the black one.
            if (fontColorContrast == Color.WHITE) {
                menuRefresh.setIcon(R.drawable.ic_refresh_white_24dp);
            } else {
                menuRefresh.setIcon(R.drawable.ic_refresh_black_24dp);
            }
        } catch (final Exception ex) {
            ErrorLogger.log(ex);
        }
    }

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
	@Override
	public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Case-sensitive match on "DARK"; any other value gets the light layout, and a null
		// PrimaryBgColor would throw here.
		if (app.themeManager.displayTheme.PrimaryBgColor.equals("DARK")) {
			return inflater.inflate(R.layout.forum_statistics_dark, null);
		} else {
			return inflater.inflate(R.layout.forum_statistics_light, null);
		}
	}

    /*
     * (non-Javadoc)
     * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // A tap while a load is still running is ignored; super is called either way.
        if (item.getItemId() == R.id.menu_refresh
                && (loadTask == null || loadTask.status == BackgroundTask.Status.FINISHED)) {
            loadTask = new StatisticsLoadTask();
            loadTask.execute();
        }
        return super.onOptionsItemSelected(item);
    }

    //#endregion Public Methods

	//#region Classes (3)

	/**
	 * Card listing the forum statistics.
	 *
	 */
	public final class StatisticsCard extends CardWithList {

		//#region Fields (2)

		List<StatisticRow> statistics;
        /**
         * Rebuilt from scratch on every initChildren call.
         */
        private List<ListObject> cardRows;

        //#endregion Fields

		//#region Public Constructors (1)

		public StatisticsCard(final Context context) {
			super(context);
		}

		//#endregion Public Constructors

		//#region Methods (5)

        /* (non-Javadoc)
         * @see it.gmariotti.cardslib.library.prototypes.CardWithList#initCardHeader()
         */
        @Override
        protected final CardHeader initCardHeader() {
            // imageUrl is left unset on this header, so setupInnerViewElements hides its icon.
            StatisticsHeader header = new StatisticsHeader(this.getContext());
            header.setTitle(getString(R.string.statistics));
            return header;
        }

        /* (non-Javadoc)
         * @see it.gmariotti.cardslib.library.prototypes.CardWithList#initCard()
         */
		@Override
		protected final void initCard() {
			setSwipeable(false);
		}

        /* (non-Javadoc)
         * @see it.gmariotti.cardslib.library.prototypes.CardWithList#initChildren()
         */
        @Override
        protected final List<ListObject> initChildren() {
            // statistics must be assigned before init() triggers this; onPostExecute does that,
            // and a null list would throw in the loop.
            cardRows = new ArrayList<ListObject>();
            for (StatisticRow statistic : statistics) {
                StatisticsRow row = new StatisticsRow(this);
                row.label = statistic.label;
                row.value = statistic.value;
                // Every row gets the same list icon; only the label and value differ.
                row.iconRes = R.drawable.ic_view_list_grey600_18dp;
                cardRows.add(row);
            }
            return cardRows;
        }

        /* (non-Javadoc)
        * @see it.gmariotti.cardslib.library.prototypes.CardWithList#setupChildView(it.gmariotti.cardslib.library.prototypes.CardWithList.ListObject, android.view.View)
        */
        @Override
        public final View setupChildView(ListObject cardRow, View convertView) {
            TextView labelTextCtrl = (TextView) convertView
                    .findViewById(R.id.row_label);
            TextView valueTextCtrl = (TextView) convertView
                    .findViewById(R.id.row_value);
            ImageView iconCtrl = (ImageView) convertView
                    .findViewById(R.id.icon);
            StatisticsRow row = (StatisticsRow) cardRow;
            labelTextCtrl.setText(row.label);
            // Values longer than 20 characters are cut to their first 19 plus "...", so a
            // 25-character value shows as 22 characters, while exactly 20 shows whole; clicking
            // the row toasts the full text.
            if (row.value.length() > 20) {
                valueTextCtrl.setText(
                        row.value.substring(0, 19) + "...");
            } else {
                valueTextCtrl.setText(row.value);
            }
            iconCtrl.setImageResource(row.iconRes);
            // Tint is a fixed semi-transparent colour that applies under both themes.
            iconCtrl.setColorFilter(Color.argb(200, 60, 178, 239));
            
            return convertView;
        }

		/* (non-Javadoc)
         * @see it.gmariotti.cardslib.library.prototypes.CardWithList#getChildLayoutId()
		 */
		@Override
        public final int getChildLayoutId() {
            // Uses the same theme test as onCreateView, so the rows match the fragment layout.
            if (app.themeManager.displayTheme.PrimaryBgColor.equals("DARK")) {
                return R.layout.forum_statistics_cardwithlist_item_dark;
            } else {
                return R.layout.forum_statistics_cardwithlist_item_light;
            }
		}

		//#endregion Methods

		//#region Classes (2)

        public final class StatisticsHeader extends CardHeader {

            //#region Fields (1)

            public String imageUrl;

            //#endregion Fields

            //#region Public Constructors (1)

            public StatisticsHeader(final Context context) {
                // The inner layout must provide card_header_ico and card_header_title, which
                // setupInnerViewElements looks up and skips if absent.
                super(context, R.layout.forum_statistics_cardwithlist_header_info);
            }

            //#endregion Public Constructors

            //#region Public Methods (1)

            /* (non-Javadoc)
             * @see it.gmariotti.cardslib.library.internal.CardHeader#setupInnerViewElements(android.view.View)
             */
            @Override
            public final void setupInnerViewElements(View view) {
            	if (view != null) {

                    // Icon
                    SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                    if (icon != null) {
                        // A null or empty URL removes the icon from the layout instead of leaving
                        // an empty space.
                        if (TextUtils.isEmpty(imageUrl)) {
                            icon.setVisibility(View.GONE);
                        } else {
                            try {
                                PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder()
                                        .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(imageUrl)).build());
                                // Animated images show their first frame without playing.
                                controllerBuilder.setAutoPlayAnimations(false);
                                // Passing the old controller lets the image pipeline reuse it when
                                // the view is rebound.
                                icon.setController(controllerBuilder
                                        .setOldController(icon.getController())
                                        .build());
                            } catch (final Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    }

                    // Title
                    TextView title = (TextView) view.findViewById(R.id.card_header_title);
                    if (title != null) {
                        // mTitle holds the text given to setTitle in initCardHeader.
                        title.setText(mTitle);
                        if (app.themeManager.displayTheme.PrimaryBgColor.equals("DARK")) {
                            title.setTextColor(app.getResources().getColor(R.color.theme_dark_title));
                        } else {
                            title.setTextColor(app.getResources().getColor(R.color.theme_light_title));
                        }
                    }
            	}
            }

            //#endregion Public Methods
        }

        public final class StatisticsRow extends DefaultListObject {

            //#region Fields (3)

            public String label;
            public int iconRes;
            public String value;

            //#endregion Fields

            //#region Public Constructors (1)

            public StatisticsRow(final Card parentCard) {
                super(parentCard);

                // Show the full value on click
                setOnItemClickListener(new OnItemClickListener() {
                	@Override
                    public final void onItemClick(ListObject cardRow) {
                        StatisticsRow row = (StatisticsRow) cardRow;
                        //Show a Toast message
                        Toast.makeText(app, row.value, Toast.LENGTH_LONG).show();
                    }
                });
            }

            //#endregion Public Constructors
        }

		//#endregion Classes
	}

	/**
	 * The fade only animates the bar; setting it GONE when the animation ends takes it out of the
	 * layout.
	 */
	final class FadeOutListener implements Animation.AnimationListener {

		//#region Fields (1)

        private ProgressBar progressBar;

        //#endregion Fields

		//#region Public Constructors (1)

        public FadeOutListener(ProgressBar progressBar) {
			this.progressBar = progressBar;
		}

		//#endregion Public Constructors

		//#region Public Methods (3)

		@Override
		public final void onAnimationEnd(final Animation animation) {
			progressBar.setVisibility(View.GONE);
		}

		@Override
		public final void onAnimationRepeat(final Animation animation) {
		}

		@Override
		public final void onAnimationStart(final Animation animation) {
		}

		//#endregion Public Methods
	}

    /**
     * Each instance is used for one load; callers create a new one for every refresh.
     */
    private final class StatisticsLoadTask extends BackgroundTask {

        //#region Constructors (1)

        private StatisticsLoadTask() {
        }

        //#endregion Constructors

        //#region Protected Methods (4)

        /* (non-Javadoc)
         * @see com.wellaren.util.BackgroundTask#onCancelled()
         */
        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final Object doInBackground() {
            // Yields null when fetching throws, which onPostExecute treats like a failed result.
            return fetchStatistics();
        }

        @Override
        protected final void onPostExecute(final Object result) {
            // Unchecked cast of the value doInBackground returned; a null result goes to the
            // failure branch below.
            ServiceResult<ForumStatistics> serviceResult = (ServiceResult<ForumStatistics>) result;

            // If the fragment was detached during the load, getString and the views would not be
            // usable, so nothing is updated, and the progress fade is skipped as well.
            if (!isAdded()) {
                return;
            }

            // Only a non-null, successful result with data builds rows; anything else shows the
            // empty view.
            if (serviceResult != null && serviceResult.isSuccess && serviceResult.data != null) {
                // Default DecimalFormat uses the locale's grouping, so 1234567 becomes "1,234,567"
                // under an English locale.
                DecimalFormat myFormatter = new DecimalFormat();
                List<StatisticRow> statisticRows = new ArrayList<StatisticRow>();
                // Each count becomes a row only when non-null, in a fixed order: threads, posts,
                // members, active members, online, guests.
                if (serviceResult.data.totalThreads != null) {
                    StatisticRow row = new StatisticRow();
                    row.label = getString(R.string.total_threads);
                    row.value = myFormatter.format(serviceResult.data.totalThreads);
                    statisticRows.add(row);
                }
                if (serviceResult.data.totalPosts != null) {
                    StatisticRow row = new StatisticRow();
                    row.label = getString(R.string.total_posts);
                    row.value = myFormatter.format(serviceResult.data.totalPosts);
                    statisticRows.add(row);
                }
                if (serviceResult.data.totalMembers != null) {
                    StatisticRow row = new StatisticRow();
                    row.label = getString(R.string.total_members);
                    row.value = myFormatter.format(serviceResult.data.totalMembers);
                    statisticRows.add(row);
                }
                if (serviceResult.data.activeMembers != null) {
                    StatisticRow row = new StatisticRow();
                    row.label = getString(R.string.active_members);
                    row.value = myFormatter.format(serviceResult.data.activeMembers);
                    statisticRows.add(row);
                }
                if (serviceResult.data.totalOnline != null) {
                    StatisticRow row = new StatisticRow();
                    row.label = getString(R.string.total_online);
                    row.value = myFormatter.format(serviceResult.data.totalOnline);
                    statisticRows.add(row);
                }
                if (serviceResult.data.guestOnline != null) {
                    StatisticRow row = new StatisticRow();
                    row.label = getString(R.string.guest_online);
                    row.value = myFormatter.format(serviceResult.data.guestOnline);
                    statisticRows.add(row);
                }

                // populate card
                if (statisticRows.size() > 0) {
                    // A fresh card is built on each load, with statistics assigned before init()
                    // so initChildren can read them.
                    StatisticsCard card = new StatisticsCard(app);
                    card.statistics = statisticRows;
                    card.init();

                    // The first load installs the card, and later loads swap it in place with
                    // replaceCard.
                    if (statisticsCard.getCard() == null) {
                        statisticsCard.setCard(card);
                    } else {
                        statisticsCard.replaceCard(card);
                    }

                    statisticsCard.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                } else {
                    // hide card
                    statisticsCard.setVisibility(View.GONE);
                    // show emptyView
                    emptyView.setVisibility(View.VISIBLE);
                }
            } else {
                // hide card
                statisticsCard.setVisibility(View.GONE);
                // show emptyView
                emptyView.setVisibility(View.VISIBLE);

                // The server message is toasted only when it is non-null and non-empty; a null
                // result or a blank message fails without a toast.
                if (serviceResult != null && serviceResult.message != null && serviceResult.message.length() > 0) {
                    // show error
                    Toast.makeText(getActivity(), serviceResult.message, Toast.LENGTH_LONG).show();
                }
            }

            // hide progress
            try {
                // getView() can be null once the view is torn down; then the progress bar is left
                // as it is.
                if (getView() != null) {
                    ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                    Animation fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(),
                            R.anim.fade_out_fast);
                    fadeOutAnimation.setAnimationListener(new FadeOutListener(progress));
                    progress.startAnimation(fadeOutAnimation);
                }
            } catch (final Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        @Override
        protected final void onPreExecute() {
            // show progress
            try {
                // Throws and is logged if the view does not exist yet, and the load still runs
                // without a visible progress bar.
                ProgressBar progress = (ProgressBar) getView().findViewById(R.id.progress);
                progress.setVisibility(View.VISIBLE);
            } catch (final Exception ex) {
                ErrorLogger.log(ex);
            }
        }

        //#endregion Protected Methods

        //#region Private Methods (1)

        private ServiceResult<ForumStatistics> fetchStatistics() {
            try {
                // fetch account info if not loaded yet
                if (forumInfo.administrationEmail == null) {
                    app.forumManager.fetchAccountInfo(moduleId);
                }

                // fetch statistics
                return app.forumManager.getStatistics(moduleId);
            } catch (final Exception ex) {
                ErrorLogger.log(ex);
            }
            // Reached only when a call above threw, for example when forumInfo is null; the caller
            // then shows the empty view with no toast.
            return null;
        }

        //#endregion Private Methods

    }

	//#endregion Classes

}
