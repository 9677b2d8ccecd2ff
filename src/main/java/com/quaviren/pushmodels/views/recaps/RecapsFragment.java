/*
 * Shows the recap form for one event: a grid of photos, a list of questions and a save button,
 * with photos and questions filled after RecapsController finishes a download. The event is taken
 * by position from NewEventsController's list, or a default event stands in when that list is
 * empty. Saving checks that every question is answered and at least one photo remains, sends the
 * recap, marks the photos uploaded, then opens the rating screen, first checking out when the
 * controller asks for it. Adding a photo opens a camera or gallery chooser that requests
 * permissions as needed, and the picked file joins both the grid's list and the controller's list.
 */
package com.quaviren.pushmodels.views.recaps;

import adapters.newadapters.PhotoGridAdapter;
import adapters.newadapters.RecapsQuestionsAdapter;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.quaviren.pushmodels.Activities.IToolbarTitleHandler;
import com.quaviren.pushmodels.Activities.MainActivityWithToggle;
import com.quaviren.pushmodels.Activities.ModelRatingActivity;
import com.quaviren.pushmodels.R;
import com.quaviren.pushmodels.controllers.EventsController;
import com.quaviren.pushmodels.controllers.ModelRatingController;
import com.quaviren.pushmodels.controllers.new_controllers.ImagePickController;
import com.quaviren.pushmodels.controllers.new_controllers.NewEventsController;
import com.quaviren.pushmodels.controllers.new_controllers.RecapsController;
import com.quaviren.pushmodels.models.RecapAnswerModel;
import com.quaviren.pushmodels.models.RecapQuestionModel;
import com.quaviren.pushmodels.views.ExpandableHeightGridView;
import com.quaviren.pushmodels.views.ExpandedListView;
import com.sw926.imagefileselector.ErrorResult;
import com.sw926.imagefileselector.ImageFileSelector;

import java.util.ArrayList;

import models.newmodels.events.EventImage;
import models.newmodels.events.UserEvent;

import networkUtils.ServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

import utils.DialogUtils;

public class RecapsFragment extends Fragment implements PhotoGridAdapter.IPhotoClickListener{

	/**
	 * Request code that RecapsFragmentViewHelper uses when it starts its image chooser for a
	 * result.
	 */
	public static final int IMAGE_FROM_FILE_REQUEST = 18;

    private static final String TAG = "RecapsFragment";

    private IToolbarTitleHandler titleHandler;
	private ExpandableHeightGridView photosGrid;
	private UserEvent mEvent;
	/**
	 * Index into NewEventsController's event list, read from the arguments in onCreate.
	 */
	private int mPosition;
	private ExpandedListView questionList;
	private TextView saveRecapButton;
	private NewEventsController eventsController;
	private RecapsQuestionsAdapter questionsAdapter;
	private RecapsController recapsController;
    private ScrollView scrollView;
	private PhotoGridAdapter photoAdapter;
	ListView mListView;

	public RecapsFragment() {
	}

	/**
	 * The position goes into the arguments bundle under "eventPosition", which Android restores
	 * when it recreates the fragment, and onCreate reads it back.
	 */
	public static RecapsFragment newInstance(int position) {
		Bundle args = new Bundle();
		args.putInt("eventPosition", position);
		RecapsFragment fragment = new RecapsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			// With no arguments mPosition stays 0, so the first event in the list is used.
			mPosition = getArguments().getInt("eventPosition");
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Only a MainActivityWithToggle host gets title updates; under any other host titleHandler
		// stays null and the title is not changed.
		if (context instanceof MainActivityWithToggle) {
			titleHandler = (MainActivityWithToggle) context;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_recaps, container, false);
		eventsController = NewEventsController.getInstance(getActivity());
		recapsController = RecapsController.getInstance();
		// With a non-empty list the event at mPosition is used; with a null or empty list a
		// default event stands in, so the event id and the download below still have an event to
		// work with.
		if (eventsController.getmEvents() != null && eventsController.getmEvents().size() > 0) {
			mEvent = eventsController.getmEvents().get(mPosition);
		} else {
			mEvent = new UserEvent();
            mEvent.setAllValuesDefault();
		}
		// The shared controller is given this event's id before the download below is started.
		recapsController.setEventId(mEvent.getId());
        scrollView = (ScrollView) view.findViewById(R.id.recaps_scroll_view);
        // The scroll view takes focus ahead of its children and grabs focus on every touch, so a
        // touch on empty space pulls focus away from an input field in the question list.
        scrollView.setDescendantFocusability(ScrollView.FOCUS_BEFORE_DESCENDANTS);
        scrollView.setFocusable(true);
        scrollView.setFocusableInTouchMode(true);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.requestFocusFromTouch();
                // Returning false leaves the touch unconsumed, so scrolling still works.
                return false;
            }
        });
		if (titleHandler != null) {
			titleHandler.onTitleChange("Recaps form");
		}
		// initialize all the views and adapters
		photoAdapter = new PhotoGridAdapter(getActivity(), false);
		questionsAdapter = new RecapsQuestionsAdapter(getActivity());
		photosGrid = (ExpandableHeightGridView) view.findViewById(R.id.photo_grid_recap);
		questionList = (ExpandedListView) view.findViewById(R.id.questions_listview);
		saveRecapButton = (TextView) view.findViewById(R.id.save_recap_button);
		photosGrid.setAdapter(photoAdapter);
		questionList.setAdapter(questionsAdapter);
		photosGrid.setExpanded(true);

        //questions , photos
		recapsController.getRecapsFromServer(getActivity(), mEvent, new RecapsController.IRecapsListener() {
			// Called when the download ends. A null or empty photo list sets an empty list on the
			// grid, so no stale images stay shown; the question list is set whatever it holds.
			@Override
			public void onRecapsDownloaded() {
				if (recapsController != null && recapsController.getPhotos() != null && recapsController.getPhotos().size() > 0 ) {
					photoAdapter.setImages(recapsController.getPhotos());
                } else {
                    photoAdapter.setImages(new ArrayList<EventImage>());
                }
				questionsAdapter.setQuestions(recapsController.getQuestions());
			}
		});

		saveRecapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Answers are checked first; the photo check and the send only run when every
				// question passes.
				if (hasAnsweredAllQuestions()) {
                    // Photos deleted from the grid (its own copy of the list) are not sent.
                    if (recapsController.getPhotos() != null) {
                        // Keeps only the photos still in the grid: if the controller holds A, B
                        // and C and the grid holds A and C, the controller ends with A and C.
                        // Matching uses equals on EventImage.
                        recapsController.getPhotos().retainAll(photoAdapter.getImages());
                    }
                    // When the controller's photo list is null this check is skipped and the send
                    // goes ahead.
                    if (recapsController != null && recapsController.getPhotos() != null && recapsController.getPhotos().size() == 0) {
                        (new AlertDialog
                                .Builder(getActivity())
                                .setTitle("Error")
                                .setMessage("Images : You must upload at least one image.")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                })
                                .create())
                                .show();
                        return;
                    }
                    // Used only as the content name in analytics events, so each outcome of this
                    // send is logged under the same request URL.
                    final String TEMP_URL = ServerRequest.mApiURL + ServerRequest.getServerRequestName(ServerRequest.ServerRequestCall.PMServerRequestType_EventSendRecaps);
					recapsController.saveRecaps(getActivity(), mEvent, new ServerRequest.ServerRequestHandler() {
						@Override
						public void onRequestCompleted(JSONObject result) {
							// A null result is treated as no connection: the user sees a dialog
							// and nothing else happens.
							if (result == null) {
								DialogUtils.showDialog("Recaps", "The Internet connection appears to be offline.", getActivity());
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName(TEMP_URL)
                                        .putCustomAttribute("Success", "false - result is null"));
								return;
							}

                            // optBoolean gives false when "success" is missing or not a boolean,
                            // so such replies take the failure branch.
                            if (result.optBoolean("success")) {
                                Answers.getInstance().logContentView(new ContentViewEvent()
                                        .putContentName(TEMP_URL)
                                        .putCustomAttribute("Success", "true"));
                                // Every image in the grid is marked uploaded, including ones added
                                // since the last download.
                                for (EventImage eventImage : photoAdapter.getImages()) {
                                    eventImage.setUploaded(true);
                                }

                                if (getActivity() != null) {
                                    // The redraw is posted to the UI thread, since adapter change
                                    // notices must be made there, and only while the fragment
                                    // still has an activity.
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            photoAdapter.notifyDataSetChanged();
                                        }
                                    });
                                }

                                // The controller's flag picks the path: check out first and open
                                // rating when that completes, or open rating straight away.
                                if (recapsController.isCheckOutOnRecapSuccess()) {
                                    eventsController.checkOut(mEvent, new EventsController.EventsControllerCompletionHandler() {
                                        @Override
                                        public void onCheckInComplete() {

                                        }

                                        @Override
                                        public void onCheckOutComplete() {
                                            // The rating controller is reset, then given this
                                            // event's id and rating flag before the rating screen
                                            // is started.
                                            ModelRatingController.getInstance().resetController();
											ModelRatingController.getInstance().setUeId(mEvent.getId());
											ModelRatingController.getInstance().setRatingRequired(mEvent.isRatingRequired());

                                            // The fragment may be detached by the time checkout
                                            // completes; the rating controller is already set up,
                                            // but no screen is started.
                                            if (getActivity() == null) {
                                                return;
                                            }
                                            Intent intent = new Intent(getActivity(), ModelRatingActivity.class);
                                            // NEW_TASK with CLEAR_TASK clears the current task, so
                                            // Back does not return to this form.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            intent.putExtra("ueId", mEvent.getId());
                                            startActivity(intent);
                                        }

										@Override
										public boolean onEventsListGenerated() {
											return false;
										}
									});
                                } else if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
									ModelRatingController.getInstance().resetController();
									ModelRatingController.getInstance().setUeId(mEvent.getId());
									ModelRatingController.getInstance().setRatingRequired(mEvent.isRatingRequired());

									Intent intent = new Intent(getActivity(), ModelRatingActivity.class);
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
									intent.putExtra("ueId", mEvent.getId());
									startActivity(intent);
								}
                            } else {
								try {
                                    // On failure the server message is read from data.message. If
                                    // that is missing, the JSONException is logged and a general
                                    // message is shown.
                                    DialogUtils.showDialog("Recaps", result.getJSONObject("data").getString("message"), getActivity());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogUtils.showDialog("Recaps", "The recap could not be saved.", getActivity());
                                    // Analytics logs a failure only when the server message is
                                    // missing; a failure whose message is shown is not logged.
                                    Answers.getInstance().logContentView(new ContentViewEvent()
                                            .putContentName(TEMP_URL)
                                            .putCustomAttribute("Success", "false\n" + e.getMessage()));
                                }
                            }
						}

						@Override
						public void onRequestTimeout() {
                            // A timeout is only logged; the user is shown no dialog.
                            Answers.getInstance().logContentView(new ContentViewEvent()
                                    .putContentName(TEMP_URL)
                                    .putCustomAttribute("Success", "false - time out"));
						}
					});
				}
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The grid's add-photo listener is set on every resume and cleared in onDestroy, so the
		// adapter does not keep a reference to a destroyed fragment.
		photoAdapter.setAddPhotoClickedListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (photoAdapter != null) {
            photoAdapter.setAddPhotoClickedListener(null);
        }
	}

	@Override
	public void onAddPhotoClicked() {
		Log.d(TAG, "onAddPhotoClicked: ");
		// The chooser dialog is shown first; the selector reports the picked file later through
		// the callback set just below.
		showChooserDialog(ImagePickController.getInstance(getActivity()).getmImageFileSelector());
		ImagePickController.getInstance(getActivity()).getmImageFileSelector().setCallback(new ImageFileSelector.Callback() {

			@Override
			public void onSuccess(String file) {
				Log.d(TAG, "onSuccess: photo");
				// A new image holds a local file path, is marked as not a receipt and not
				// uploaded, and goes into both lists so the retainAll on save keeps it.
				EventImage eventImage = new EventImage();
				eventImage.setImageUrl(file);
                eventImage.setIsReceipt(0);
				eventImage.setUploaded(false);
				photoAdapter.addImage(eventImage);
				recapsController.getPhotos().add(eventImage);
			}

			// Pick errors are ignored and the image list is left unchanged.
			@Override
			public void onError(ErrorResult errorCode) {
			}
		});
	}

	@Override
	public void onAddReceiptClicked() {

	}

    /**
     * Both buttons check permissions at click time; the dialog closes only when a capture or pick
     * actually starts, so the user can tap again after granting.
     */
    private void showChooserDialog(final ImageFileSelector imageFileSelector){

        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.photo_chooser_dialog);
        dialog.setTitle("Select image");

        TextView cameraButton = (TextView) dialog.findViewById(R.id.dialog_camera_button);
        TextView galleryButton = (TextView) dialog.findViewById(R.id.dialog_gallery_button);
        Button cancelButton = (Button) dialog.findViewById(R.id.dialog_cancel_button);

        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The camera path needs read storage, camera and write storage all granted; if any
                // one is missing, all three are requested under code 2001.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    // 333 is the request code handed to the selector for this capture.
                    imageFileSelector.takePhoto(getActivity(), 333);
                    dialog.dismiss();
                }else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2001);
                    // The rationale check runs right after the request; it is true only for a
                    // permission the user denied earlier without opting out of further prompts,
                    // and then the settings dialog is shown as well.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)
                            || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showEnablePermissionsDialog();
                    }
                }
            }
        });

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery path only checks read storage, but asks for read storage and camera
                // together when it is missing.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA}, 2001);
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        showEnablePermissionsDialog();
                    }
                } else {
                    imageFileSelector.selectImage(getActivity(), 333);
                    dialog.dismiss();
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog is not shown while the activity is finishing, since a window attached to a
        // closing activity would leak.
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
    }

    /**
     * The dialog cannot be dismissed with Back or by tapping outside; its only button opens this
     * app's details page in system settings, where permissions can be turned on.
     */
    private void showEnablePermissionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage("Permissions not granted by user. Please enable them before using this feature.");
        builder.setTitle("Camera and storage services");
        builder.setCancelable(false);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                intent.setData(uri);
                getActivity().startActivity(intent);
            }
        });
        builder.show();
    }

	/**
	 * Returns true only when no checked answer is null or empty. For each question every stored
	 * answer is scanned, matched by equal question text, and a question with no matching answer
	 * passes. For example, with questions Q1 and Q2 and answers Q1 "yes" and Q2 "", it returns
	 * false and the dialog reads "Q2 : Please fill in a value."
	 */
	private boolean hasAnsweredAllQuestions() {
		boolean errorOccured = false;
		StringBuilder stringBuilder = new StringBuilder();
		if (recapsController != null && recapsController.getQuestions() != null && recapsController.getAnswerQuestionMap() != null) {
			if (recapsController != null && recapsController.getQuestions() != null) {
				for (RecapQuestionModel question : recapsController.getQuestions()) {
					if (!errorOccured) {
						for (RecapAnswerModel answer : recapsController.getAnswerQuestionMap().values()) {
							if (question.getQuestion().equals(answer.getQuestion())) {
								if (answer.getAnswer() == null || answer.getAnswer().isEmpty()) {
									errorOccured = true;
									stringBuilder.append(question.getQuestion() + " : Please fill in a value.");
									// The break leaves the answer scan, and the errorOccured check
									// then skips the remaining questions, so only the first gap is
									// reported.
									break;
								}
							}
						}
					}
				}
			}
		} else {
			// Null questions or a null answer map also count as failure, and the dialog is then
			// shown with an empty message.
			errorOccured = true;
		}
		if (errorOccured) {
			(new AlertDialog
					.Builder(getActivity())
					.setTitle("Error")
					.setMessage(stringBuilder.toString())
					.setPositiveButton("OK", null)
					.create())
					.show();
		}
		return !errorOccured;
	}

}
