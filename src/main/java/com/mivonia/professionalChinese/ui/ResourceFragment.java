/*
 * Shows the resources menu and opens each entry (images, figures, audio, quizzes, abbreviations,
 * lab values, tables, about) by adding a new fragment on top of R.id.container_fragment and
 * recording it on the back stack. Each entry's click listener stores a key for itself in
 * nextFragment and shows the next arrow. Clicking that arrow opens the same kind of screen again,
 * chosen by the stored key. The quiz entry runs only when the application reports a network, and
 * otherwise shows an inline error panel. The toolbar title is swapped to the resources title while
 * the fragment is attached and restored when it detaches.
 */
package com.mivonia.professionalChinese.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivonia.professionalChinese.ProfessionalApplication;
import com.mivonia.professionalChinese.R;
import com.mivonia.professionalChinese.common.CommonWebView;
import com.mivonia.professionalChinese.config.Configuration;
import com.mivonia.professionalChinese.ui.about.AboutHomeFragment;

import java.io.File;

public class ResourceFragment extends Fragment {
	/**
	 * Toolbar title view owned by the activity; first looked up in onAttach and looked up again in
	 * onCreateView.
	 */
	private TextView textView;
	/**
	 * Toolbar text captured in onAttach before it is overwritten, so onDetach can put it back.
	 */
	private String parentTitle = "";
	boolean isNetworkAvailable = false;
	private ProfessionalApplication application;
	private LinearLayout mErrorPage;
	private TextView errtextview2;
	/**
	 * Key of the last entry the user opened; empty until the first click, and read only by the
	 * next arrow's listener.
	 */
	private String nextFragment = "";
	private ImageView ivBmNext;

	/**
	 * Builds the resources menu and wires up its entries
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_resources, container,
				false);
		ImageView aboutView = (ImageView) view.findViewById(R.id.mIvLcAbout);
		ivBmNext = (ImageView) view.findViewById(R.id.mIvBmbNext);
		ImageView previousView = (ImageView) view.findViewById(R.id.mIvBmbPrevious);

		// Any exception here is only logged, which leaves application or textView as they were
		// (application stays null on the first pass).
		try {
			application = (ProfessionalApplication) getActivity()
					.getApplication();
			textView = (TextView) getActivity().findViewById(R.id.toolbartext);
		} catch (Exception e) {
			e.printStackTrace();
		}

		mErrorPage = (LinearLayout) view.findViewById(R.id.mErrorPage);
		errtextview2 = (TextView) view.findViewById(R.id.errtextview2);
		Button reTry = (Button) view.findViewById(R.id.button1);
		Button dismiss = (Button) view.findViewById(R.id.button2);

		TextView textViewFigures = (TextView) view
				.findViewById(R.id.mTvFrFigures);
		TextView textViewImages = (TextView) view
				.findViewById(R.id.mTvFrImages);
		TextView textViewAudio = (TextView) view.findViewById(R.id.mTvFrAudio);
		TextView textViewAbb = (TextView) view
				.findViewById(R.id.mTvFrAbbreviations);
		TextView textViewLabValues = (TextView) view
				.findViewById(R.id.mTvFrNormalLabValues);
		TextView textViewTables = (TextView) view
				.findViewById(R.id.mTvFrTables);
		TextView textViewQuiz = (TextView) view.findViewById(R.id.mTvFrQuizzes);

		// Retry sends the user to the system Wi-Fi settings; it does not re-run the quiz check
		// itself.
		reTry.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ProfessionalApplication.openWifiSettings();
			}
		});

		// Dismiss only hides the error panel; nextFragment keeps the quiz key, so the next arrow
		// will check the network again.
		dismiss.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mErrorPage.setVisibility(View.GONE);
			}
		});
		/**
		 * Open about view
		 */
		aboutView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The bundle gets nextFragment before it is reassigned, so it carries the
				// previously opened entry's key (for example "ImagesFragment"), or "" if nothing
				// was opened yet.
				Bundle bundle = new Bundle();
				bundle.putString("nextFragment", nextFragment);
				nextFragment = "AboutHomeFragment";
				AboutHomeFragment homeFragment1 = new AboutHomeFragment();
				homeFragment1.setArguments(bundle);
				// Uses this fragment's own manager and the back-stack name "homeFragment1", unlike
				// the other entries, which use the activity's manager and "resourceFragment".
				getFragmentManager()
						.beginTransaction()
						.add(R.id.container_fragment, homeFragment1,
								"AboutHomeFragment").addToBackStack("homeFragment1").commit();
				ivBmNext.setVisibility(View.VISIBLE);

			}
		});

		/**
		 * Open Images Fragment
		 */
		textViewImages.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Each entry uses add, not replace, so this menu stays underneath and the back
				// button pops back to it.
				ResourceImageFragment fragment = new ResourceImageFragment();
				nextFragment = "ImagesFragment";
				ivBmNext.setVisibility(View.VISIBLE);
				try {
					getActivity()
							.getFragmentManager()
							.beginTransaction()
							.addToBackStack("resourceFragment")
							.add(R.id.container_fragment, fragment,
									"ImagesFragment").commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/**
		 * Open figures Fragment
		 */
		textViewFigures.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ResourceFigureFragment fragment = new ResourceFigureFragment();
				nextFragment = "FiguresFragment";
				ivBmNext.setVisibility(View.VISIBLE);
				try {
					getActivity()
							.getFragmentManager()
							.beginTransaction()
							.addToBackStack("resourceFragment")
							.add(R.id.container_fragment, fragment,
									"FiguresFragment").commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/**
		 * Open AudioFragment
		 */

		textViewAudio.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				ResourceAudioFragment fragment = new ResourceAudioFragment();
				nextFragment = "AudioFragment";
				ivBmNext.setVisibility(View.VISIBLE);
				try {
					getActivity()
							.getFragmentManager()
							.beginTransaction()
							.addToBackStack("resourceFragment")
							.add(R.id.container_fragment, fragment,
									"AudioFragment").commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/**
		 * Open Quiz Fragment
		 */
		textViewQuiz.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The key and the arrow are set before the network check, so the arrow shows and
				// remembers the quiz even when the error panel appears instead.
				nextFragment = "QuizFragment";
				ivBmNext.setVisibility(View.VISIBLE);
				if (application.isNetworkAvailable()) {
					// onClick already runs on the UI thread, so runOnUiThread runs this Runnable
					// at once rather than posting it.
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							ResourceQuizFragment fragment = new ResourceQuizFragment();
							try {
								getActivity()
										.getFragmentManager()
										.beginTransaction()
										.addToBackStack("resourceFragment")
										.add(R.id.container_fragment, fragment,
												"QuizFragment").commit();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

				} else {
					// bringToFront lifts the panel above its sibling views so the not-connected
					// message is not hidden behind the menu rows.
					mErrorPage.setVisibility(View.VISIBLE);
					mErrorPage.bringToFront();
					errtextview2.setText(R.string.not_connected);
				}

			}
		});

		// Root of the offline content: Configuration.VERSION2 resolved under the application's
		// files directory; both click paths for abbreviations build their page path from it.
		final File froot = new File(
				ProfessionalApplication.filesDirectory,
				Configuration.VERSION2);

		/**
		 * Open abbreviation Fragment in webview
		 */
		textViewAbb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				try {
					nextFragment = "AbbreviationsFragment";
					ivBmNext.setVisibility(View.VISIBLE);
					// Passes an absolute path to local HTML, not a remote URL, under the
					// "commonUrl" argument that CommonWebView reads.
					File fileAbb = new File(froot.getAbsolutePath(),
					"abbreviations.html");
					String path = fileAbb.getAbsolutePath();

					Bundle bundle = new Bundle();
					// The abbreviations page is opened with sharing turned off and the
					// abbreviations string as its "parent" title.
					bundle.putBoolean("isshareIconEnable", false);
					bundle.putString("parent", getString(R.string.abbreviations));

					bundle.putString("commonUrl", path);
					CommonWebView fragment = new CommonWebView();
					fragment.setArguments(bundle);

					getActivity()
							.getFragmentManager()
							.beginTransaction()
							.addToBackStack("resourceFragment")
							.add(R.id.container_fragment, fragment,
									"AbbrevationsFragment").commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		/**
		 * Open Normal lab values Fragment
		 */
		textViewLabValues.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LabValuesFragment fragment = new LabValuesFragment();
				nextFragment = "normalLabValuesFragment";
				try {
					getActivity()
							.getFragmentManager()
							.beginTransaction()
							.addToBackStack("resourceFragment")
							.add(R.id.container_fragment, fragment,
									"LabValuesFragment").commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// For lab values and tables the arrow is shown after the transaction, so it still
				// appears if the commit throws and the exception is logged.
				ivBmNext.setVisibility(View.VISIBLE);
			}
		});

		/**
		 * Open Tables fragment
		 */
		textViewTables.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ResourceTablesFragment fragment = new ResourceTablesFragment();
				nextFragment = "tablesFragment";
				try {
					getActivity()
							.getFragmentManager()
							.beginTransaction()
							.addToBackStack("resourceFragment")
							.add(R.id.container_fragment, fragment,
									"ResourceTablesFragment").commit();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ivBmNext.setVisibility(View.VISIBLE);
			}
		});

		/**
		 * Go back to previous Fragment
		 */
		previousView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Delegates to the activity's back handling, which pops the top back-stack entry
				// if there is one.
				getActivity().onBackPressed();
			}
		});

		/**
		 * Goto next fragment
		 */
		ivBmNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks are separate ifs, not else-ifs, but every branch reassigns
				// nextFragment to its own key, so at most one branch runs per click; with the
				// empty initial key none runs.
				if (nextFragment.equals("QuizFragment")) {
					nextFragment = "QuizFragment";
					ivBmNext.setVisibility(View.VISIBLE);
					if (application.isNetworkAvailable()) {
						ResourceQuizFragment fragment = new ResourceQuizFragment();
						try {
							getActivity()
									.getFragmentManager()
									.beginTransaction()
									.addToBackStack("resourceFragment")
									.add(R.id.container_fragment, fragment,
											"QuizFragment").commit();
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						mErrorPage.setVisibility(View.VISIBLE);
						mErrorPage.bringToFront();
						errtextview2.setText(R.string.not_connected);
					}

				}
				// Each branch builds a fresh fragment instance, so repeated arrow clicks stack
				// more copies on the back stack, each needing its own back press.
				if (nextFragment.equals("ImagesFragment")) {
					ResourceImageFragment fragment = new ResourceImageFragment();
					nextFragment = "ImagesFragment";
					ivBmNext.setVisibility(View.VISIBLE);
					try {
						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.addToBackStack("resourceFragment")
								.add(R.id.container_fragment, fragment,
										"ImagesFragment").commit();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (nextFragment.equals("FiguresFragment")) {
					ResourceFigureFragment fragment = new ResourceFigureFragment();
					nextFragment = "FiguresFragment";
					ivBmNext.setVisibility(View.VISIBLE);
					try {
						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.addToBackStack("resourceFragment")
								.add(R.id.container_fragment, fragment,
										"FiguresFragment").commit();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (nextFragment.equals("AudioFragment")) {
					ResourceAudioFragment fragment = new ResourceAudioFragment();
					nextFragment = "AudioFragment";
					try {
						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.addToBackStack("resourceFragment")
								.add(R.id.container_fragment, fragment,
										"AudioFragment").commit();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				if (nextFragment.equals("AbbreviationsFragment")) {
					try {
						ivBmNext.setVisibility(View.VISIBLE);
						File fileAbb = new File(froot.getAbsolutePath(),
								"abbreviations.html");
						String path = fileAbb.getAbsolutePath();

						Bundle bundle = new Bundle();
						bundle.putBoolean("isshareIconEnable", false);
						bundle.putString("parent", getString(R.string.abbreviations));

						bundle.putString("commonUrl", path);
						CommonWebView fragment = new CommonWebView();
						fragment.setArguments(bundle);

						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.addToBackStack("resourceFragment")
								.add(R.id.container_fragment, fragment,
										"AbbrevationsFragment").commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				if (nextFragment.equals("normalLabValuesFragment")) {
					LabValuesFragment fragment = new LabValuesFragment();
					nextFragment = "normalLabValuesFragment";
					try {
						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.addToBackStack("resourceFragment")
								.add(R.id.container_fragment, fragment,
										"LabValuesFragment").commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (nextFragment.equals("tablesFragment")) {
					ResourceTablesFragment fragment = new ResourceTablesFragment();
					nextFragment = "tablesFragment";
					try {
						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.addToBackStack("resourceFragment")
								.add(R.id.container_fragment, fragment,
										"ResourceTablesFragment").commit();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Unlike the about icon, this path records the transaction under
				// "resourceFragment" and passes "AboutHomeFragment" itself as the bundle's
				// nextFragment.
				if (nextFragment.equals("AboutHomeFragment")) {
					Bundle bundle = new Bundle();
					// Here nextFragment already equals "AboutHomeFragment", so the new about
					// screen receives its own key rather than the earlier entry's.
					bundle.putString("nextFragment", nextFragment);
					AboutHomeFragment homeFragment1 = new AboutHomeFragment();
					homeFragment1.setArguments(bundle);
					getFragmentManager()
							.beginTransaction()
							.add(R.id.container_fragment, homeFragment1,
									"AboutHomeFragment").addToBackStack("resourceFragment").commit();
				}

			}
		});

		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// onAttach runs before onCreateView, so the title is saved and replaced before the
			// menu is built; a missing toolbar view is logged and parentTitle stays "".
			textView = (TextView) activity.findViewById(R.id.toolbartext);
			parentTitle = textView.getText().toString();
			textView.setText(R.string.resources);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Restores the title saved in onAttach; if the lookup failed, textView is null and the
			// exception is only logged.
			textView.setText(parentTitle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Sets the resources title again each time the fragment resumes, not only once at
			// attach time.
			textView.setText(R.string.resources);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
