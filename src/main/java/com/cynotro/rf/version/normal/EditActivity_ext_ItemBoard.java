/*
 * Wires the editor's bottom item boards, side panels and top buttons to the owning EditActivity's
 * scene controller, and turns touches on the item list into new objects in the scene. init runs
 * once after the activity's views exist. It creates the objects and workspace boards through
 * ItemBoardFactory, looks up the shared panel views, then calls the per-area setup methods, whose
 * listeners later read those view fields and the current layer's current object.
 * changeSceneControllerState swaps which board sits in the bottom sliding tray and keeps panels,
 * help and tutorial in step with the scene state. Group buttons set a global object group and
 * start a background task that parses that group's item list and hands it to the objects board.
 * The two drag listeners copy a touched item into a floating view, follow the finger, and on
 * release build a HostelObject at the drop point or the screen centre.
 */
package com.cynotro.rf.version.normal;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amazon.device.associates.AssociatesAPI;
import com.amazon.device.associates.LinkService;
import com.amazon.device.associates.OpenProductPageRequest;
import com.devsmart.android.ui.HorizontalListView;
import com.cynotro.rf.code.Ad.sessionm.MPoints;
import com.cynotro.rf.code.AppController.Layers.Layer;
import com.cynotro.rf.code.AppController.SceneController;
import com.cynotro.rf.code.AppController.fsm.SceneControllerState;
import com.cynotro.rf.code.Data.Content.ObjectDataContent;
import com.cynotro.rf.code.Data.Content.ObjectDataHelper;
import com.cynotro.rf.code.Data.Content.XMLParserContent;
import com.cynotro.rf.code.Data.Help.DataHelper;
import com.cynotro.rf.code.Data.XML.ApplicationXMLData;
import com.cynotro.rf.code.Data.XML.DataManager;
import com.cynotro.rf.code.Help.HelpManager;
import com.cynotro.rf.code.HostelView.HostelView;
import com.cynotro.rf.code.MainObject.HostelObject.HostelFactory;
import com.cynotro.rf.code.MainObject.HostelObject.HostelObject;
import com.cynotro.rf.code.MainObject.HostelObject.fsm.StateEdited;
import com.cynotro.rf.code.MainObject.graphic.StaticGraphicManager;
import com.cynotro.rf.code.Social.facebook.SDK.Util;
import com.cynotro.rf.code.Util.Analytics.GAHelper;
import com.cynotro.rf.code.Util.ViewHelper;
import com.cynotro.rf.code.Util.ViewSelector;
import com.cynotro.rf.code.Widget.AniqroidTools.SlidingTray;
import com.cynotro.rf.code.Widget.Dialog.DialogFactory;
import com.cynotro.rf.code.Widget.ImageButtonStates;
import com.cynotro.rf.code.Widget.ImageViewExt;
import com.cynotro.rf.code.Widget.ItemBoard.ItemAdapter;
import com.cynotro.rf.code.Widget.ItemBoard.ItemBoard;
import com.cynotro.rf.code.Widget.ItemBoard.ItemBoardFactory;
import com.cynotro.rf.code.Widget.ItemBoard.ItemBoardObjects;
import com.cynotro.rf.code.Widget.ItemBoard.ItemBoardWorkspace;
import com.cynotro.rf.code.Widget.TextViewExt;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Helper owned by one EditActivity, which passes itself in. It keeps references to views of that
 * activity's layout and reaches the scene through activity.getSceneController() on each use rather
 * than caching it in a field.
 */
public class EditActivity_ext_ItemBoard {
    /**
     * Source of every view lookup, the scene controller, preferences, dialogs and the tutorial
     * manager. It is set once in the constructor and never replaced.
     */
    EditActivity activity = null;

    /**
     * Board currently placed in the bottom tray, either ibObjects or ibWorkspace. It is null until
     * changeSceneControllerState first takes its switching branch, and the same-state toggle in
     * that method reads it.
     */
    ItemBoard current;
    /**
     * Both boards are built in init and share slidingTrayBottom. Neither is inside the tray's
     * content frame until changeSceneControllerState adds one.
     */
    ItemBoardWorkspace ibWorkspace;
    ItemBoardObjects ibObjects;

    /**
     * Bottom tray whose content frame holds the current board. The drag listeners lock it while an
     * item is being dragged and unlock it on release.
     */
    SlidingTray slidingTrayBottom = null;
    FrameLayout slidingTrayContentTop = null;
    FrameLayout slidingTrayContentBottom = null;

    /**
     * Created in initHelp, then pointed at the workspace or objects help page by
     * changeSceneControllerState, so initHelp has to run before any state switch.
     */
    HelpManager help;
    ImageButtonStates workspace_btn_states;
    ImageButton workspace_btn_help;

    ImageButton btnCloseEditModeScroll;
    ImageButton btnCloseGroupScroll;


    String[] excludedId = new String[0];

    /**
     * The two choice strips above the objects board. The group and edit-mode toggles keep at most
     * one of them visible, together with its matching close button.
     */
    View chooseGroupScrollView = null;
    View chooseEditModeScrollView = null;

    /**
     * Side panels shown only in certain states. changeSceneControllerState and the tray's close
     * listener hide all of them.
     */
    View leftObjectsPanel;
    View leftEffectsPanel;
    View rightObjectsPanel;

    /**
     * Found in initLeftObjectsPanel and initRightObjectsPanel. The drag listeners' actionUp resets
     * all five to their defaults after adding an object.
     */
    SeekBar ib_seekbar_transparent;
    SeekBar ib_seekbar_hue_red;
    SeekBar ib_seekbar_hue_green;
    SeekBar ib_seekbar_hue_blue;
    SeekBar ib_seekbar_contrast;

    /**
     * Kept as fields, not locals, so setDefGroup can later highlight the mask button without
     * looking it up again.
     */
    ImageButton btn_group_zombie;
    ImageButton btn_group_mask;

    /**
     * Each selector groups buttons so that selectAll(false) followed by select(v, true) leaves
     * exactly one of them highlighted.
     */
    ViewSelector selectorLeftPanelObjects = new ViewSelector();
    ViewSelector selectorLeftPanelEffects = new ViewSelector();
    ViewSelector selectorGroupPanelObjects = new ViewSelector();

    /**
     * Only stores the activity. No view is looked up here, so the layout does not need to exist
     * yet; init does the lookups.
     */
    public EditActivity_ext_ItemBoard(EditActivity parent){
        this.activity=parent;
    }


    /**
     * Must run after the activity has set its content view, because every lookup goes through
     * activity.findViewById and each cast assumes the layout's widget types. The order matters:
     * boards and panel fields are filled first, then the init helpers attach listeners that read
     * them. initHelp creates the help manager that changeSceneControllerState uses. The
     * objects-layer listener is registered last, once the panels it toggles are known.
     */
    public void init() {
        HorizontalScrollView choose_group_hscroll = (HorizontalScrollView) activity.findViewById(R.id.choose_group_hscroll);
        choose_group_hscroll.setFadingEdgeLength(50);
        choose_group_hscroll.setHorizontalFadingEdgeEnabled(true);
        choose_group_hscroll.setScrollbarFadingEnabled(true);
        // bottom sliding tray
        slidingTrayBottom = (SlidingTray) activity.findViewById(R.id.panelBottom);
        slidingTrayBottom.setOrientation(1);
        // This frame is emptied and refilled with the current board on every state switch.
        slidingTrayContentBottom = (FrameLayout) slidingTrayBottom.getContent();
        // top panel
        workspace_btn_states = (ImageButtonStates) activity.findViewById(R.id.workspace_btn_states);
        workspace_btn_help = (ImageButton) activity.findViewById(R.id.workspace_btn_help);
        // xml
        ibObjects = (ItemBoardObjects) ItemBoardFactory.Create(ItemBoardFactory.IB_OBJECTS, activity, this.slidingTrayBottom);
        ibObjects.setMaximumAcceleration(300);
        ibWorkspace = (ItemBoardWorkspace) ItemBoardFactory.Create(ItemBoardFactory.IB_WORKSPACE, activity, this.slidingTrayBottom);
        ibWorkspace.setMaximumAcceleration(300);
        // Close buttons for the group and edit-mode strips. Their visibility is always changed
        // together with their strip.
        btnCloseGroupScroll = (ImageButton) activity.findViewById(R.id.ib_objects_group_btn_close);
        btnCloseEditModeScroll = (ImageButton) activity.findViewById(R.id.ib_objects_editmode_btn_close);

        chooseGroupScrollView = activity.findViewById(R.id.edit_activity_choose_group_scroll);
        chooseEditModeScrollView = activity.findViewById(R.id.edit_activity_editmode_scroll);
        leftObjectsPanel = activity.findViewById(R.id.edit_activity_objects_leftpanel);
        leftEffectsPanel = activity.findViewById(R.id.edit_activity_effects_leftpanel);
        rightObjectsPanel = activity.findViewById(R.id.edit_activity_objects_rightpanel);

        spinner = new ProgressDialog(activity);
        spinner.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // init xml
        initIBTop();
        initIBObjects();
        initIBObjectsEditMode();
        initIBObjectsGroups();
        initLeftObjectsPanel();
        initRightObjectsPanel();
        initLeftEffectsPanel();

        initHelp();
        initAmazon();

        // set listeners
        SceneController sceneController = activity.getSceneController();
        final View recycleBtn = activity.findViewById(R.id.ib_btn_objects_delete);
        // Listens on the objects layer specifically, not on whatever layer is current. A null
        // object hides the left panel and the delete button. A non-null object shows the panel
        // only if the tray is open, so selecting with the tray closed does not pop the panel over
        // the scene. The view is redrawn in both cases.
        sceneController.getLayerManager().getLayer(Layer.Type.OBJECTS).setOnCurrentObjectChanged(new Layer.OnCurrentObjectChanged() {
            @Override
            public void setCurrentObject(HostelObject currentObject) {
                if (currentObject == null) {
                    leftObjectsPanel.setVisibility(View.GONE);
                    recycleBtn.setVisibility(View.GONE);
                } else {
                    if (slidingTrayBottom.isOpened())
                        leftObjectsPanel.setVisibility(View.VISIBLE);
                    // The string "none" marks an object without a product. getAmazonASIN has to
                    // return a non-null string here, or equals would throw.
                    if (currentObject.getAmazonASIN().equals("none")) {
                        activity.findViewById(R.id.amazon_buy_btn).setVisibility(View.GONE);
                    } else {
                        activity.findViewById(R.id.amazon_buy_btn).setVisibility(View.VISIBLE);
                    }

                    recycleBtn.setVisibility(View.VISIBLE);
                }
                activity.getHostelView().invalidate();
            }
        });
    }

    public ItemBoardWorkspace getIbWorkspace() {
        return ibWorkspace;
    }

    /**
     * In store mode (isAmazonMode), the associates library is initialised with the free key when
     * isLightMode is set and the pro key otherwise. The buy button then opens the product page of
     * the current object. Outside store mode the button is only hidden and gets no click listener.
     */
    public void initAmazon(){
        if(StaticHelper.isAmazonMode()){
            if(StaticHelper.isLightMode()){
                AssociatesAPI.initialize(new AssociatesAPI.Config(activity.getString(R.string.amazon_app_key_free), activity));
            }
            else{
                AssociatesAPI.initialize(new AssociatesAPI.Config(activity.getString(R.string.amazon_app_key_pro), activity));
            }

            activity.findViewById(R.id.amazon_buy_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a connection a warning alert is shown and the click ends before the
                    // library is called.
                    if(!ViewHelper.CheckInternetConnection(activity)){
                        Util.showAlert(activity, activity.getString(R.string.system_warning), activity.getString(R.string.system_message_check_internet_connection));
                        return;
                    }

                    // Any exception from the layer lookup, the library or the analytics call is
                    // printed and swallowed, so a failed open leaves the editor running.
                    try{
                        // Uses the current layer, unlike the listener in init, which watches the
                        // objects layer.
                        HostelObject hostelObject = activity.getSceneController().getLayerManager().getCurrentLayer().getCurrentObject();
                        if( hostelObject != null ){
                            // Objects marked "none" are ignored silently. No page is opened and no
                            // event is sent.
                            if(!hostelObject.getAmazonASIN().equals("none")){
                                OpenProductPageRequest request = new OpenProductPageRequest(hostelObject.getAmazonASIN());

                                LinkService linkService = AssociatesAPI.getLinkService();
                                linkService.openRetailPage(request);

                                // The analytics event is sent only when isGoogleMode is true,
                                // after the page request has been made.
                                if(StaticHelper.isGoogleMode()){
                                    GAHelper.SendEvent(activity, "EditActivity", "AmazonBuyButtonPressed", "Object name: " + hostelObject.getResourceName());
                                }
                                else if(StaticHelper.isGoogleMode()){
                                    GAHelper.SendEvent(activity, "EditActivity", "From Amazon Store: AmazonBuyButtonPressed", "Object name: " + hostelObject.getResourceName());
                                }
                            }
                        }
                    }
                    catch (Throwable throwable){
                        throwable.printStackTrace();
                    }
                }
            });
        }
        else{
            activity.findViewById(R.id.amazon_buy_btn).setVisibility(View.GONE);
        }
    }

    /**
     * Метод настраивает элементы в верхней части редактора
     */
    private void initIBTop() {
        activity.getSceneController();
        // объекты / рабочее поле
        final View workspace_btn_cogwheel = activity.findViewById(R.id.workspace_btn_cogwheel);
        workspace_btn_cogwheel.setSelected(false);
        // Each tap flips the button's selected look. If the scene is in the objects state the tap
        // switches to workspace; from any other state it switches to objects, so from a third
        // state the first tap always leads to objects.
        workspace_btn_cogwheel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SceneController sceneController = activity.getSceneController();
                ViewSelector.ToggleSelectedState(view);

                if (sceneController.getCurrentState() == sceneController.STATE_OBJECTS) {
                    changeSceneControllerState(sceneController.STATE_WORKSPACE);
                    GAHelper.SendEvent(activity, "EditActivity", "Button", "cogwheel - STATE_WORKSPACE");
                } else {
                    changeSceneControllerState(sceneController.STATE_OBJECTS);
                    GAHelper.SendEvent(activity, "EditActivity", "Button", "cogwheel - STATE_OBJECTS");
                }
            }
        });

        // диалог "поделиться"
        View edit_share_smallup_btn = activity.findViewById(R.id.edit_share_smallup_btn);
        // A new share dialog is built on every tap for the current hostel view and shown at once.
        edit_share_smallup_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogFactory.createShareDialog(activity, activity.getHostelView()).show();
                GAHelper.SendEvent(activity, "EditActivity", "ShareDialog", "button small cogwheel");
            }
        });

    }

    /**
     * Метод настраивает элементы игрушек, элементы выборы режима пользователя
     */
    private void initIBObjects() {
        activity.getSceneController();
        // Opening the group strip closes the edit-mode strip and its close button, so the two
        // strips never show together. A second tap while the strip is visible closes it.
        ibObjects.getBtnGroup().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chooseGroupScrollView.getVisibility() != View.VISIBLE) {
                    chooseEditModeScrollView.setVisibility(View.GONE);
                    chooseGroupScrollView.setVisibility(View.VISIBLE);
                    btnCloseGroupScroll.setVisibility(View.VISIBLE);
                    btnCloseEditModeScroll.setVisibility(View.GONE);
                } else {
                    chooseGroupScrollView.setVisibility(View.GONE);
                    btnCloseGroupScroll.setVisibility(View.GONE);
                }
            }
        });

        // Mirror of the group toggle: opening the edit-mode strip hides the group strip and its
        // close button.
        ibObjects.getBtnEditMode().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chooseEditModeScrollView.getVisibility() != View.VISIBLE) {
                    chooseGroupScrollView.setVisibility(View.GONE);
                    chooseEditModeScrollView.setVisibility(View.VISIBLE);
                    btnCloseEditModeScroll.setVisibility(View.VISIBLE);
                    btnCloseGroupScroll.setVisibility(View.GONE);
                } else {
                    chooseEditModeScrollView.setVisibility(View.GONE);
                    btnCloseEditModeScroll.setVisibility(View.GONE);
                }

            }
        });
        // Closes only this strip. The group strip's state is left as it is.
        btnCloseEditModeScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseEditModeScrollView.setVisibility(View.GONE);
                btnCloseEditModeScroll.setVisibility(View.GONE);
            }
        });
        btnCloseGroupScroll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                chooseGroupScrollView.setVisibility(View.GONE);
                btnCloseGroupScroll.setVisibility(View.GONE);
            }
        });

        // Closing the tray hides every strip, panel and close button, unselects the current
        // layer's objects and hides the help button. Reopening does not restore the strips; only
        // the left panel and help button come back, in the open listener.
        slidingTrayBottom.setOnDrawerCloseListener(new SlidingTray.OnDrawerCloseListener() {
            @Override
            public void onDrawerClosed() {
                chooseEditModeScrollView.setVisibility(View.GONE);
                chooseGroupScrollView.setVisibility(View.GONE);
                leftObjectsPanel.setVisibility(View.GONE);
                leftEffectsPanel.setVisibility(View.GONE);
                rightObjectsPanel.setVisibility(View.GONE);
                activity.findViewById(R.id.ib_objects_editmode_btn_close).setVisibility(View.GONE);
                activity.findViewById(R.id.ib_objects_group_btn_close).setVisibility(View.GONE);
                SceneController sceneController = activity.getSceneController();
                sceneController.getLayerManager().getCurrentLayer().unSelectObjects();
                activity.findViewById(R.id.workspace_btn_help).setVisibility(View.GONE);
            }
        });
        // The left objects panel returns only when the scene is in the objects state and the
        // current layer still has a current object. This matters because the close listener
        // unselected objects before.
        slidingTrayBottom.setOnDrawerOpenListener(new SlidingTray.OnDrawerOpenListener() {
            @Override
            public void onDrawerOpened() {
                SceneController sceneController = activity.getSceneController();
                if (sceneController.getCurrentState() == sceneController.STATE_OBJECTS && sceneController.getLayerManager().getCurrentLayer().getCurrentObject() != null) {
                    leftObjectsPanel.setVisibility(View.VISIBLE);
                }
                activity.findViewById(R.id.workspace_btn_help).setVisibility(View.VISIBLE);
            }
        });

        //  Общая область объектов
        ibObjects.getScrollView().setOnTouchListener(ddOnTouchListenerListView);

    }

    /**
     * Delegates saving to the workspace board with the caller's context, view and application
     * data.
     */
    public void saveWorkspace(Activity context, HostelView view, ApplicationXMLData appData) {
        ibWorkspace.save(context, view, appData);
    }

    public ViewSelector getWorkspaceSelector() {
        return ibWorkspace.getSelector();
    }

    /**
     * Настройка кнопок, которые выбирают группы игрушек.
     */
    private void initIBObjectsGroups() {
        // join activity init
        final ImageView ib_btn_group_img = ibObjects.getBtnGroupImg();
        final TextViewExt ib_btn_group_text = ibObjects.getBtnGroupTxt();
        // Stored in fields for setDefGroup. Further down, a local of the same name looks up the
        // mask button by the same id.
        btn_group_zombie = (ImageButton) activity.findViewById(R.id.btn_group_zombie);
        btn_group_mask = (ImageButton) activity.findViewById(R.id.btn_group_mask);
        final ImageButton btn_group_fun = (ImageButton) activity.findViewById(R.id.btn_group_fun);
        final ImageButton btn_group_oboroten = (ImageButton) activity.findViewById(R.id.btn_group_oboroten);
        final ImageButton btn_group_mask = (ImageButton) activity.findViewById(R.id.btn_group_mask);
        final ImageButton btn_group_shrami = (ImageButton) activity.findViewById(R.id.btn_group_shrami);
        final ImageButton btn_group_customize = (ImageButton) activity.findViewById(R.id.btn_group_customize);
        final ImageButton btn_group_aliens = (ImageButton) activity.findViewById(R.id.btn_group_aliens);

        // One font is loaded from the assets and applied to all seven group labels.
        Typeface mainfont = ViewHelper.CreateMainFont(activity.getAssets());
        final TextView edit_group_masks_txt = (TextView) activity.findViewById(R.id.edit_group_masks_txt);
        final TextView edit_group_zombie_txt = (TextView) activity.findViewById(R.id.edit_group_zombie_txt);
        final TextView edit_group_evil_txt = (TextView) activity.findViewById(R.id.edit_group_evil_txt);
        final TextView edit_group_body_txt = (TextView) activity.findViewById(R.id.edit_group_body_txt);
        final TextView edit_group_weapon_txt = (TextView) activity.findViewById(R.id.edit_group_weapon_txt);
        final TextView edit_group_fun_txt = (TextView) activity.findViewById(R.id.edit_group_fun_txt);
        final TextView edit_group_aliens_txt = (TextView) activity.findViewById(R.id.edit_group_aliens_txt);

        edit_group_masks_txt.setTypeface(mainfont);
        edit_group_zombie_txt.setTypeface(mainfont);
        edit_group_evil_txt.setTypeface(mainfont);
        edit_group_body_txt.setTypeface(mainfont);
        edit_group_weapon_txt.setTypeface(mainfont);
        edit_group_fun_txt.setTypeface(mainfont);
        edit_group_aliens_txt.setTypeface(mainfont);

        // All seven group buttons share one selector. Zombie starts highlighted, but no load task
        // is started here. Entering the objects state calls setDefGroup, which switches the
        // highlight and the load to masks.
        selectorGroupPanelObjects.addView(btn_group_zombie);
        selectorGroupPanelObjects.addView(btn_group_fun);
        selectorGroupPanelObjects.addView(btn_group_oboroten);
        selectorGroupPanelObjects.addView(btn_group_mask);
        selectorGroupPanelObjects.addView(btn_group_shrami);
        selectorGroupPanelObjects.addView(btn_group_customize);
        selectorGroupPanelObjects.addView(btn_group_aliens);
        selectorGroupPanelObjects.selectAll(false);

        selectorGroupPanelObjects.select(btn_group_zombie, true);
        // A click on the button that is already selected does nothing, so a group is reloaded only
        // when it changes. Otherwise the handler moves the highlight, copies the group's icon and
        // label onto the objects board's group button, refits the text, sets the global group and
        // starts a fresh load. The task reads the global group itself, so the group has to be set
        // before the task starts.
        btn_group_zombie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!btn_group_zombie.isSelected()) {
                    selectorGroupPanelObjects.selectAll(false);
                    selectorGroupPanelObjects.select(btn_group_zombie, true);
                    ib_btn_group_img.setImageResource(R.drawable.edit_activity_bottom_btn_group_zombie);
                    ib_btn_group_text.setText(activity.getString(R.string.edit_group_zombie));
                    ib_btn_group_text.recalcFit();
                    ObjectDataHelper.setCurrentObjectDataGroup(ObjectDataHelper.ObjectDataGroup.ZOMBIE);
                    // From Honeycomb on, plain execute runs AsyncTasks one after another on a
                    // serial executor. The thread pool lets a new group load start without waiting
                    // for an earlier one. Before Honeycomb, execute already used a pool.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new InitObjectsContentByPrefixTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new InitObjectsContentByPrefixTask().execute();
                    }
                    GAHelper.SendEvent(activity,"EditActivity","EditObjetcsGroup","zombie");
                }
            }
        });
        // Same pattern for the aliens button, with the ALIENS group and its own icon and label.
        btn_group_aliens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!btn_group_aliens.isSelected()) {
                    selectorGroupPanelObjects.selectAll(false);
                    selectorGroupPanelObjects.select(btn_group_aliens, true);
                    ib_btn_group_img.setImageResource(R.drawable.edit_activity_bottom_btn_group_aliens);
                    ib_btn_group_text.setText(activity.getString(R.string.edit_group_aliens));
                    ib_btn_group_text.recalcFit();
                    ObjectDataHelper.setCurrentObjectDataGroup(ObjectDataHelper.ObjectDataGroup.ALIENS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new InitObjectsContentByPrefixTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new InitObjectsContentByPrefixTask().execute();
                    }
                    GAHelper.SendEvent(activity,"EditActivity","EditObjetcsGroup","aliens");
                }
            }
        });
        // The fun button maps to the HOLIDAY group, while its label comes from edit_group_fun.
        btn_group_fun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!btn_group_fun.isSelected()) {
                    selectorGroupPanelObjects.selectAll(false);
                    selectorGroupPanelObjects.select(btn_group_fun, true);
                    ib_btn_group_img.setImageResource(R.drawable.edit_activity_bottom_btn_group_fun);
                    ib_btn_group_text.setText(activity.getString(R.string.edit_group_fun));
                    ib_btn_group_text.recalcFit();
                    ObjectDataHelper.setCurrentObjectDataGroup(ObjectDataHelper.ObjectDataGroup.HOLIDAY);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new InitObjectsContentByPrefixTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new InitObjectsContentByPrefixTask().execute();
                    }
                    GAHelper.SendEvent(activity,"EditActivity","EditObjetcsGroup","fun");
                }
            }
        });
        // The oboroten button maps to the EVIL group and shows the edit_group_evil label.
        btn_group_oboroten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!btn_group_oboroten.isSelected()) {
                    selectorGroupPanelObjects.selectAll(false);
                    selectorGroupPanelObjects.select(btn_group_oboroten, true);
                    ib_btn_group_img.setImageResource(R.drawable.edit_activity_bottom_btn_group_oboroten);
                    ib_btn_group_text.setText(activity.getString(R.string.edit_group_evil));
                    ib_btn_group_text.recalcFit();
                    ObjectDataHelper.setCurrentObjectDataGroup(ObjectDataHelper.ObjectDataGroup.EVIL);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new InitObjectsContentByPrefixTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new InitObjectsContentByPrefixTask().execute();
                    }
                    GAHelper.SendEvent(activity,"EditActivity","EditObjetcsGroup","evil");
                }
            }
        });
        // Uses the local mask button, which is the same view as the btn_group_mask field because
        // both come from the same id. The MASKS group is also the one setDefGroup selects.
        btn_group_mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!btn_group_mask.isSelected()) {
                    selectorGroupPanelObjects.selectAll(false);
                    selectorGroupPanelObjects.select(btn_group_mask, true);
                    ib_btn_group_img.setImageResource(R.drawable.edit_activity_bottom_btn_group_mask);
                    ib_btn_group_text.setText(activity.getString(R.string.edit_group_masks));
                    ib_btn_group_text.recalcFit();
                    ObjectDataHelper.setCurrentObjectDataGroup(ObjectDataHelper.ObjectDataGroup.MASKS);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new InitObjectsContentByPrefixTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new InitObjectsContentByPrefixTask().execute();
                    }
                    GAHelper.SendEvent(activity,"EditActivity","EditObjetcsGroup","masks");
                }
            }
        });
        // The shrami button maps to the BODY group and shows the edit_group_body label.
        btn_group_shrami.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!btn_group_shrami.isSelected()) {
                    selectorGroupPanelObjects.selectAll(false);
                    selectorGroupPanelObjects.select(btn_group_shrami, true);
                    ib_btn_group_img.setImageResource(R.drawable.edit_activity_bottom_btn_group_shrami);
                    ib_btn_group_text.setText(activity.getString(R.string.edit_group_body));
                    ib_btn_group_text.recalcFit();
                    ObjectDataHelper.setCurrentObjectDataGroup(ObjectDataHelper.ObjectDataGroup.BODY);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new InitObjectsContentByPrefixTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new InitObjectsContentByPrefixTask().execute();
                    }
                    GAHelper.SendEvent(activity,"EditActivity","EditObjetcsGroup","shram");
                }
            }
        });
        // The customize button maps to the WEAPON group and shows the edit_group_weapon label.
        btn_group_customize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!btn_group_customize.isSelected()) {
                    selectorGroupPanelObjects.selectAll(false);
                    selectorGroupPanelObjects.select(btn_group_customize, true);
                    ib_btn_group_img.setImageResource(R.drawable.edit_activity_bottom_btn_group_customize);
                    ib_btn_group_text.setText(activity.getString(R.string.edit_group_weapon));
                    ib_btn_group_text.recalcFit();
                    ObjectDataHelper.setCurrentObjectDataGroup(ObjectDataHelper.ObjectDataGroup.WEAPON);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new InitObjectsContentByPrefixTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        new InitObjectsContentByPrefixTask().execute();
                    }
                    GAHelper.SendEvent(activity,"EditActivity","EditObjetcsGroup","weapon");
                }
            }
        });
    }

    /**
     * Настройка кнопок режима редактора
     */
    private void initIBObjectsEditMode() {
        // Captured once and shared by the three mode handlers.
        final SceneController sceneController = activity.getSceneController();

        // join activity init
        ImageButton btnEditModeSimple = (ImageButton) activity.findViewById(R.id.btn_editmode_simple);
        // HostelObject.setMode is static, so the chosen mode applies to every object, not only the
        // selected one. The objects board's mode button then copies the mode's icon and label.
        // modeOnClick re-enters the edited state and closes the strip; this handler also hides the
        // strip's close button.
        btnEditModeSimple.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HostelObject.setMode(StateEdited.MODE.MODE_SIMPLE);
                ibObjects.getBtnEditModeImg().setImageResource(R.drawable.edit_activity_bottom_btn_mode_simple);
                ibObjects.getBtnEditModeTxt().setText(activity.getString(R.string.edit_mode_simple));
                ibObjects.getBtnEditModeTxt().recalcFit();
                modeOnClick(sceneController);
                GAHelper.SendEvent(activity, "EditActivity", "EditObjectsMode", "1");
                btnCloseEditModeScroll.setVisibility(View.GONE);
            }
        });

        // Linear mode handler. It follows the simple-mode steps with MODE_SIMPLE_LINEAR and
        // reports event "2".
        ImageButton btnEditModeSimpleL = (ImageButton) activity.findViewById(R.id.btn_editmode_simple2);
        btnEditModeSimpleL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HostelObject.setMode(StateEdited.MODE.MODE_SIMPLE_LINEAR);
                ibObjects.getBtnEditModeImg().setImageResource(R.drawable.edit_activity_bottom_btn_mode_simple2);
                ibObjects.getBtnEditModeTxt().setText(activity.getString(R.string.edit_mode_linear));
                ibObjects.getBtnEditModeTxt().recalcFit();
                modeOnClick(sceneController);
                GAHelper.SendEvent(activity, "EditActivity", "EditObjectsMode", "2");
                btnCloseEditModeScroll.setVisibility(View.GONE);
            }
        });

        // Pro mode handler. It uses MODE_PRO with the skew label and reports event "3".
        ImageButton btnEditModeAdv = (ImageButton) activity.findViewById(R.id.btn_editmode_advanced);
        btnEditModeAdv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HostelObject.setMode(StateEdited.MODE.MODE_PRO);
                ibObjects.getBtnEditModeImg().setImageResource(R.drawable.edit_activity_bottom_btn_mode_pro);
                ibObjects.getBtnEditModeTxt().setText(activity.getString(R.string.edit_mode_skew));
                ibObjects.getBtnEditModeTxt().recalcFit();
                modeOnClick(sceneController);
                GAHelper.SendEvent(activity, "EditActivity", "EditObjectsMode", "3");
                btnCloseEditModeScroll.setVisibility(View.GONE);
            }
        });

        // Writes a static flag on StateEdited. The invalidate makes the view redraw with the new
        // setting straight away.
        CheckBox chkExtRect = (CheckBox) activity.findViewById(R.id.chkExtRect);
        chkExtRect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StateEdited.setExtRectMode(((CheckBox) view).isChecked());
                activity.getHostelView().invalidate();
            }
        });

        // Sets a global flag through StaticHelper, then redraws.
        CheckBox chkBigTouches = (CheckBox) activity.findViewById(R.id.chkBigTouches);
        chkBigTouches.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StaticHelper.setBigTouchesMode(((CheckBox) view).isChecked());
                activity.getHostelView().invalidate();
            }
        });
    }

    /**
     * Unselects every object of the current layer, then returns the current object, if any, to the
     * edited state after that unselect. It then hides the edit-mode strip (but not its close
     * button) and redraws. The three mode buttons use it right after changing the global mode.
     */
    public void modeOnClick(SceneController sceneController) {
        sceneController.getLayerManager().getCurrentLayer().unSelectObjects();
        HostelObject current = sceneController.getLayerManager().getCurrentLayer().getCurrentObject();
        if (current != null) {
            current.changeStateTo(HostelObject.STATE_EDITED);
        }
        chooseEditModeScrollView.setVisibility(View.GONE);
        activity.getHostelView().invalidate();
    }

    /**
     * Метод настраивает события и элементы левой панели редактирования объектов.
     */
    public void initLeftObjectsPanel() {
        // The selector holds the settings, commit, copy and flip buttons. Delete is not in it, so
        // delete is never highlighted, though its failure alert still clears the other buttons'
        // highlight.
        final SceneController sceneController = activity.getSceneController();
        final View deleteObjectBtn = activity.findViewById(R.id.ib_btn_objects_delete);
        final View ib_btn_objects_setting_bars = activity.findViewById(R.id.ib_btn_objects_setting_bars);
        final View ib_btn_objects_commit = activity.findViewById(R.id.ib_btn_objects_commit);
        final View copyObjectBtn = activity.findViewById(R.id.ib_btn_objects_copy);
        final View flipObjectBtn = activity.findViewById(R.id.ib_btn_objects_flip);

        selectorLeftPanelObjects.addView(ib_btn_objects_setting_bars);
        selectorLeftPanelObjects.addView(ib_btn_objects_commit);
        selectorLeftPanelObjects.addView(copyObjectBtn);
        selectorLeftPanelObjects.addView(flipObjectBtn);

        // simple buttons

        deleteObjectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HostelObject current = sceneController.getLayerManager().getCurrentLayer().getCurrentObject();
                // With an object selected, the activity is asked to show its remove dialog;
                // removeObject below does the actual removal. Without one, an alert explains the
                // failure, and its button clears the panel highlight.
                if (current != null) {
                    activity.showDialog(StaticHelper.DIALOG_EDIT_REMOVE_MESSAGE);
                } else {
                    Util.showAlert(activity,
                            activity.getString(R.string.system_notification),
                            activity.getString(R.string.edit_delete_message_fail),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    selectorLeftPanelObjects.selectAll(false);
                                }
                            });
                }
            }
        });

        // Returning true consumes the whole gesture, so the button reacts to touches and no click
        // is fired. Press highlights the button. Release or cancel calls flip(true) on the current
        // object, or shows an alert when there is none, then clears the highlight and redraws.
        flipObjectBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        selectorLeftPanelObjects.selectAll(false);
                        selectorLeftPanelObjects.select(flipObjectBtn, true);
                        activity.getHostelView().invalidate();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        try {
                            Thread.sleep(50);
                        } catch (Throwable th) {
                        }
                        HostelObject current = sceneController.getLayerManager().getCurrentLayer().getCurrentObject();
                        if (current != null) {
                            current.flip(true);
                        } else {
                            Util.showAlert(activity,
                                    activity.getString(R.string.system_notification),
                                    activity.getString(R.string.edit_flip_message_fail),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            selectorLeftPanelObjects.selectAll(false);
                                        }
                                    });
                        }
                        // The highlight is cleared after the release in both branches. The alert's
                        // own button clears it again.
                        selectorLeftPanelObjects.selectAll(false);
                        activity.getHostelView().invalidate();
                    default:
                        break;
                }
                return true;
            }
        });


        // Same press and release pattern as flip. On release the current layer makes a copy; the
        // original goes back to the normal state and the copy becomes the current, edited object,
        // so further edits apply to the copy. Any exception in the handler is swallowed and the
        // touch still counts as handled.
        copyObjectBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                int action = motionEvent.getAction();
                try {
                    switch (action) {
                        case MotionEvent.ACTION_DOWN:
                            selectorLeftPanelObjects.selectAll(false);
                            selectorLeftPanelObjects.select(copyObjectBtn, true);
                            activity.getHostelView().invalidate();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            Thread.sleep(50);
                            HostelObject current = sceneController.getLayerManager().getCurrentLayer().getCurrentObject();
                            HostelObject copy = sceneController.getLayerManager().getCurrentLayer().copy(current);
                            if (current != null && copy != null) {
                                current.changeStateTo(HostelObject.STATE_NORMAL);
                                copy.changeStateTo(HostelObject.STATE_EDITED);
                                sceneController.getLayerManager().getCurrentLayer().setCurrentObject(copy);
                            } else {
                                Util.showAlert(activity,
                                        activity.getString(R.string.system_notification),
                                        activity.getString(R.string.edit_copy_message_fail),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                selectorLeftPanelObjects.selectAll(false);
                                            }
                                        });
                            }
                            selectorLeftPanelObjects.selectAll(false);
                            activity.getHostelView().invalidate();
                        default:
                            break;
                    }
                } catch (Throwable th) {
                }
                return true;
            }
        });


        // Highlights the commit button, then leaves the decision to the activity's commit dialog.
        ib_btn_objects_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectorLeftPanelObjects.selectAll(false);
                selectorLeftPanelObjects.select(ib_btn_objects_commit, true);
                activity.showDialog(StaticHelper.DIALOG_EDIT_COMMIT_OBJECTS_MESSAGE);
            }
        });


        // Toggles the right hue panel. Only GONE counts as hidden, so any other visibility is
        // switched to GONE.
        ib_btn_objects_setting_bars.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rightObjectsPanel.getVisibility() == View.GONE) {
                    rightObjectsPanel.setVisibility(View.VISIBLE);
                } else {
                    rightObjectsPanel.setVisibility(View.GONE);
                }

                GAHelper.SendEvent(activity, "EditActivity", "EditLeftPanel", "Hue Bars");
            }
        });

        // seek bars


        ib_seekbar_contrast = (SeekBar) activity.findViewById(R.id.ib_seekbar_contrast);
        // Contrast writes the same progress to channels 1, 2 and 3, the ones the red, green and
        // blue bars write one at a time. Moving contrast to 120 therefore leaves all three at 120
        // and overrides earlier single-channel values. With no current object in the objects
        // layer, the bar jumps back to 90.
        ib_seekbar_contrast.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                HostelObject current = sceneController.getLayerManager().getLayer(Layer.Type.OBJECTS).getCurrentObject();
                if (current != null) {
                    current.setHue(1, progress);
                    current.setHue(2, progress);
                    current.setHue(3, progress);
                    activity.getHostelView().invalidate();
                } else {
                    seekBar.setProgress(90);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // The bar is handed to the scene controller, so the controller holds this same SeekBar
        // instance.
        sceneController.setContrastBar(ib_seekbar_contrast);
    }


    /**
     * Does nothing when the current layer has no current object. Otherwise the object is removed
     * through the object manipulator, the view is redrawn, and both the current and the
     * last-selected references are cleared, so nothing later points at the removed object.
     */
    public void removeObject(SceneController sceneController) {
        HostelObject current = sceneController.getLayerManager().getCurrentLayer().getCurrentObject();
        if (current != null) {
            sceneController.getObjectManipulator().remove(current);
            activity.getHostelView().invalidate();
            sceneController.getLayerManager().getCurrentLayer().setCurrentObject(null);
            sceneController.getLayerManager().getCurrentLayer().setLastSelectedObject(null);
        }
    }


    /**
     * Фиксация
     *
     * @param sceneController
     */
    public void commitObjectsLayer(SceneController sceneController) {
        // Checks external storage first. When it is unavailable, a warning is shown and nothing is
        // saved or cleared.
        DataHelper.ExtStorageState apiLevel = DataHelper.getExtStorageState();
        if (apiLevel == DataHelper.ExtStorageState.NOT_AVAILABLE) {
            ViewHelper.showAlert(activity, activity.getString(R.string.system_warning), activity.getString(R.string.system_flash_memory_unavailable));
            return;
        }
        HostelView w = activity.getHostelView();
        // The save runs before the objects layer is emptied, so the saved output is taken while
        // the placed objects are still present.
        DataManager.save(w, activity, true, null, false);
        sceneController.getLayerManager().getLayer(Layer.Type.OBJECTS).removeAll();
        // After clearing, the workspace is reinitialised from its file path, the current object is
        // cleared and the view is flagged as updated.
        w.initWorkspace(HostelView.WORKSPACE_TYPE.FILE_PATH);
        sceneController.getLayerManager().getCurrentLayer().setCurrentObject(null);
        activity.getHostelView().setUpdated(true);
    }

    public ViewSelector getSelectorLeftPanelObjects() {
        return selectorLeftPanelObjects;
    }

    public void initRightObjectsPanel() {
        final SceneController sceneController = activity.getSceneController();

        // join activity init
        ib_seekbar_transparent = (SeekBar) activity.findViewById(R.id.ib_seekbar_transparent);
        ib_seekbar_hue_red = (SeekBar) activity.findViewById(R.id.ib_seekbar_hue_red);
        ib_seekbar_hue_green = (SeekBar) activity.findViewById(R.id.ib_seekbar_hue_green);
        ib_seekbar_hue_blue = (SeekBar) activity.findViewById(R.id.ib_seekbar_hue_blue);

        // Consumes every touch that lands on the panel itself, so those touches do not reach views
        // drawn beneath it.
        rightObjectsPanel.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        ib_seekbar_transparent = (SeekBar) activity.findViewById(R.id.ib_seekbar_transparent);
        // Progress goes straight to setAlpha, so moving the bar to 128 sets alpha 128. With no
        // current object in the objects layer, the bar jumps back to 254.
        ib_seekbar_transparent.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                HostelObject current = sceneController.getLayerManager().getLayer(Layer.Type.OBJECTS).getCurrentObject();
                if (current != null) {
                    current.setAlpha(progress);
                    activity.getHostelView().invalidate();
                } else {
                    seekBar.setProgress(254);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Registered with the scene controller the same way as the contrast bar.
        sceneController.setTransparentBar(ib_seekbar_transparent);


        ib_seekbar_hue_red = (SeekBar) activity.findViewById(R.id.ib_seekbar_hue_red);
        // Red writes channel 1 only. With nothing selected in the objects layer it resets to 90,
        // the same default as the other colour bars.
        ib_seekbar_hue_red.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                HostelObject current = sceneController.getLayerManager().getLayer(Layer.Type.OBJECTS).getCurrentObject();
                if (current != null) {
                    current.setHue(1, progress);
                    activity.getHostelView().invalidate();
                } else {
                    seekBar.setProgress(90);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sceneController.setHueRedBar(ib_seekbar_hue_red);

        ib_seekbar_hue_green = (SeekBar) activity.findViewById(R.id.ib_seekbar_hue_green);
        // Green writes channel 2, with the same reset to 90 when nothing is selected.
        ib_seekbar_hue_green.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                HostelObject current = sceneController.getLayerManager().getLayer(Layer.Type.OBJECTS).getCurrentObject();
                if (current != null) {
                    current.setHue(2, progress);
                    activity.getHostelView().invalidate();
                } else {
                    seekBar.setProgress(90);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sceneController.setHueGreenBar(ib_seekbar_hue_green);


        // Blue writes channel 3, with the same reset to 90 when nothing is selected.
        ib_seekbar_hue_blue = (SeekBar) activity.findViewById(R.id.ib_seekbar_hue_blue);
        ib_seekbar_hue_blue.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                HostelObject current = sceneController.getLayerManager().getLayer(Layer.Type.OBJECTS).getCurrentObject();
                if (current != null) {
                    current.setHue(3, progress);
                    activity.getHostelView().invalidate();
                } else {
                    seekBar.setProgress(90);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        sceneController.setHueBlueBar(ib_seekbar_hue_blue);
    }

    public void initLeftEffectsPanel() {
        activity.getSceneController();
        // join activity init
        final View ib_btn_effects_commit = activity.findViewById(R.id.ib_btn_effects_commit);

        // The effects panel has a single commit button. Registering it lets the commit handler
        // highlight it through the selector.
        selectorLeftPanelEffects.addView(ib_btn_effects_commit);

        ib_btn_effects_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectorLeftPanelEffects.selectAll(false);
                selectorLeftPanelEffects.select(ib_btn_effects_commit, true);
                // As with objects, the actual commit is left to the activity's dialog;
                // commitEffectsLayer below performs it.
                activity.showDialog(StaticHelper.DIALOG_EDIT_COMMIT_EFFECTS_MESSAGE);
            }
        });


    }


    /**
     * Same storage check and save as the objects commit, but no layer is emptied. The paint brush
     * is switched off and the view redrawn before saving, then the workspace is reloaded from its
     * file path and flagged as updated.
     */
    public void commitEffectsLayer(SceneController sceneController) {
        DataHelper.ExtStorageState apiLevel = DataHelper.getExtStorageState();
        if (apiLevel == DataHelper.ExtStorageState.NOT_AVAILABLE) {
            ViewHelper.showAlert(activity, activity.getString(R.string.system_warning), activity.getString(R.string.system_flash_memory_unavailable));
            return;
        }
        HostelView w = activity.getHostelView();
        sceneController.getPaintObject().setBrushEnabled(false);
        w.invalidate();
        DataManager.save(w, activity, true, null, false);
        w.initWorkspace(HostelView.WORKSPACE_TYPE.FILE_PATH);
        activity.getHostelView().setUpdated(true);
    }

    public ViewSelector getSelectorLeftPanelEffects() {
        return selectorLeftPanelEffects;
    }

    /**
     * Изменяем текущий блок UI
     *
     * @param newstate новый тип блока
     */
    public void changeSceneControllerState(SceneControllerState newstate) {
        SceneController sceneController = activity.getSceneController();
        // Choosing the state the scene is already in only toggles the current board between shown
        // and hidden. This branch relies on current having been set by an earlier switch.
        if (sceneController.getCurrentState() == newstate) {
            if (current.isShown()) {
                current.hide();
            } else {
                current.show();
            }
        } else {
            // A real switch first hides every panel, strip and close button, then resets the top
            // state buttons, so nothing from the previous state stays on screen.
            leftObjectsPanel.setVisibility(View.GONE);
            leftEffectsPanel.setVisibility(View.GONE);
            rightObjectsPanel.setVisibility(View.GONE);

            chooseGroupScrollView.setVisibility(View.GONE);
            chooseEditModeScrollView.setVisibility(View.GONE);
            btnCloseEditModeScroll.setVisibility(View.GONE);
            btnCloseGroupScroll.setVisibility(View.GONE);

            workspace_btn_states.reset();

            // Workspace: objects are unselected, the workspace board becomes current, and the
            // first workspace tutorial step and the workspace help page are chosen.
            if (sceneController.STATE_WORKSPACE == newstate) {
                sceneController.getLayerManager().getLayer(Layer.Type.OBJECTS).unSelectObjects();
                current = ibWorkspace;
                activity.getTutorialManager().show(activity, activity.getTutorialManager().tutorial_edit_layout1_next1);
                help.setCurrentId(HelpManager.EditWorkspace);
                GAHelper.SendEvent(activity, "EditActivity", "Button", "workspace");
            }
            // Objects: the one-time buy prompt is checked, the default group is loaded, objects
            // are selected, and the objects board, tutorial step and help page are chosen. A state
            // matching neither branch keeps the previous board.
            if (sceneController.STATE_OBJECTS == newstate) {
                showAmazonBuyMessage();

                setDefGroup();
                sceneController.getLayerManager().getLayer(Layer.Type.OBJECTS).selectObjects();
                current = ibObjects;
                activity.getTutorialManager().show(activity, activity.getTutorialManager().tutorial_edit_layout1);
                help.setCurrentId(HelpManager.EditObjects);
                GAHelper.SendEvent(activity, "EditActivity", "Button", "objects");
            }
            // Help shows only if the help button is currently toggled on.
            help.show(workspace_btn_help.isSelected());
            // The tray content is replaced before the scene controller changes state, so the new
            // board is already in place when the state changes. The board is then shown and the
            // view redrawn.
            slidingTrayContentBottom.removeAllViews();
            slidingTrayContentBottom.addView(current);
            sceneController.changeStateTo(newstate);

            current.show();
            activity.getHostelView().invalidate();
        }
    }

    /**
     * Runs only in store mode. The counter FIRST_START_AMAZON in the activity's preferences makes
     * the prompt appear on the second entry into the objects state and never after that.
     */
    public void showAmazonBuyMessage(){
        if(!StaticHelper.isAmazonMode()){
            return;
        }

        // An analytics event is sent only when isGoogleMode is also true. A second event always
        // follows in store mode.
        if(StaticHelper.isGoogleMode()){
            GAHelper.SendEvent(activity, "EditActivity", "ShowAmazonBuyMsg", "StaticHelper.isAmazonMode : " + StaticHelper.isAmazonMode() + " ; checkIsUSAUser : " + ViewHelper.checkIsUSAUser(activity));
        }
        if(StaticHelper.isAmazonMode()){
            GAHelper.SendEvent(activity, "EditActivity", "From Amazon Store: ShowAmazonBuyMsg", "StaticHelper.isAmazonMode : " + StaticHelper.isAmazonMode() + " ; checkIsUSAUser : " + ViewHelper.checkIsUSAUser(activity));
        }

        SharedPreferences prefs = activity.getPrefs();
        // Trace: a stored 0 (or no value) becomes 1 with no prompt. A stored 1 shows the prompt
        // and becomes 2. A value of 2 or more does nothing. commit writes synchronously, so the
        // new value holds even if the activity ends right away.
        int firstStart = prefs.getInt("FIRST_START_AMAZON", 0);
        if (firstStart == 0) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("FIRST_START_AMAZON", 1);
            editor.commit();
        } else if (firstStart == 1) {
            ViewHelper.showAlertIcon(
                    activity,
                    R.drawable.amazon_buy_btn,
                    "Like an item from our collection?",
                    "Buy yourself a real life copy at Amazon.com!");

            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("FIRST_START_AMAZON", 2);
            editor.commit();
        }
    }


    /**
     * Установить группу по умолчанию
     */
    public void setDefGroup() {
        // The group is set before the task starts, because the task reads the global group in the
        // background. The mask highlight and the board's group button are updated after starting
        // the load. This uses btn_group_mask, so it must not run before init has set that field.
        ObjectDataHelper.setCurrentObjectDataGroup(ObjectDataHelper.ObjectDataGroup.MASKS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new InitObjectsContentByPrefixTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new InitObjectsContentByPrefixTask().execute();
        }
        selectorGroupPanelObjects.selectAll(false);
        selectorGroupPanelObjects.select(btn_group_mask, true);

        final ImageView ib_btn_group_img = ibObjects.getBtnGroupImg();
        final TextViewExt ib_btn_group_text = ibObjects.getBtnGroupTxt();

        ib_btn_group_img.setImageResource(R.drawable.edit_activity_bottom_btn_group_mask);
        ib_btn_group_text.setText(activity.getString(R.string.edit_group_masks));
        ib_btn_group_text.recalcFit();
    }

    /**
     * Метод настраивает контекстную справку в редакторе.
     */
    public void initHelp() {
        // The help manager is bound to the help button and starts hidden. Each tap toggles the
        // button's selected state and shows or hides help to match.
        help = new HelpManager(activity, workspace_btn_help);
        workspace_btn_help.setSelected(false);
        workspace_btn_help.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ViewSelector.ToggleSelectedState(workspace_btn_help);
                help.show(workspace_btn_help.isSelected());
                GAHelper.SendEvent(activity, "EditActivity", "Button", "help");
            }
        });

        CheckBox chkTutorialEnable = (CheckBox) activity.findViewById(R.id.chkTutorialEnable);

        // The checkbox mirrors the tutorial manager only when one exists. Otherwise it keeps its
        // layout default.
        if (activity.getTutorialManager() != null) {
            chkTutorialEnable.setChecked(activity.getTutorialManager().isEnabled());
        }


        chkTutorialEnable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click writes the checkbox state straight to the tutorial manager.
                activity.getTutorialManager().setEnabled(((CheckBox) view).isChecked());
            }
        });
    }

    private LinearLayout.LayoutParams getLayoutParams(Resources res, int width, int height) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
        params.gravity = Gravity.CENTER_VERTICAL;
        params.leftMargin = ViewHelper.PxlsToDensity(5, res);
        params.rightMargin = ViewHelper.PxlsToDensity(5, res);
        params.topMargin = ViewHelper.PxlsToDensity(8, res);
        params.bottomMargin = ViewHelper.PxlsToDensity(5, res);
        return params;
    }

    private RelativeLayout.LayoutParams getLayoutParamsR(Resources res, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.leftMargin = ViewHelper.PxlsToDensity(activity.getResources().getInteger(R.integer.IconsMargin1), res);
        params.rightMargin = ViewHelper.PxlsToDensity(activity.getResources().getInteger(R.integer.IconsMargin1), res);
        params.topMargin = ViewHelper.PxlsToDensity(activity.getResources().getInteger(R.integer.IconsMarginTop), res);
        return params;
    }

    private RelativeLayout.LayoutParams getLayoutParamsRBottom(Resources res, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.rightMargin = ViewHelper.PxlsToDensity(8, res);
        return params;
    }

    /**
     * Fills an item row for one content entry and returns null on any failure. rl has to contain
     * an ImageViewExt with id item_data_imageview and a view with id amazon_logo_small. Outside
     * store mode the ASIN is forced to "none" and the small logo is hidden. When content packages
     * are available, no item is marked as demo whatever its entry says.
     */
    public ItemAdapter.ItemData createRLItemData(RelativeLayout rl, ObjectDataContent objectDataContent) {
        try {
            ImageViewExt iv = (ImageViewExt) rl.findViewById(R.id.item_data_imageview);
            String resourceName = objectDataContent.getResName();
            iv.setImageResourceStr(resourceName);
            if (StaticHelper.isAmazonMode()) {
                String asin = objectDataContent.getAmazonASIN();
                iv.setAmazonASIN(asin);
                if (!asin.equals("none")) {
                    rl.findViewById(R.id.amazon_logo_small).setVisibility(View.VISIBLE);
                } else {
                    rl.findViewById(R.id.amazon_logo_small).setVisibility(View.GONE);
                }
            } else {
                iv.setAmazonASIN("none");
                rl.findViewById(R.id.amazon_logo_small).setVisibility(View.GONE);
            }
            if (StaticHelper.isContentPackagesAvailable()) {
                iv.setDemo(false);
            } else {
                iv.setDemo(objectDataContent.isDemo());
            }
            iv.setAdjustViewBounds(true);
            return new ItemAdapter.ItemData(resourceName, rl, iv, objectDataContent.isHighlighted());
        } catch (Throwable th) {
            th.printStackTrace();
            return null;
        }
    }


    /**
     * Loads one group's item list off the UI thread and hands it to the objects board. The dialog
     * is created and shown before the load and dismissed after it, both on the UI thread.
     */
    private class InitObjectsContentByPrefixTask extends AsyncTask<Object, Void, String> {
        // Each load keeps its own adapter, dialog and group, so loads that overlap do not
        // overwrite each other's.
        ItemAdapter itemAdapter;
        ProgressDialog progressDialog;
        ObjectDataHelper.ObjectDataGroup group;

        @Override
        protected String doInBackground(Object... params) {
            // A fresh adapter per run, built from this helper.
            itemAdapter = new ItemAdapter(EditActivity_ext_ItemBoard.this);

            // Read in the background and kept, so onPostExecute can tell whether the group changed
            // while parsing.
            group = ObjectDataHelper.getCurrentObjectDataGroup();
            // The XML is parsed against the activity's resources on the worker thread, so a large
            // group does not block touches.
            List<ObjectDataContent> objectsDataContents = XMLParserContent.parse(group, activity.getResources());
            itemAdapter.setObjectsDataContents(objectsDataContents);
            return "Executed";
        }


        @Override
        protected void onPreExecute() {
            // Any failure while building or showing the dialog is ignored. progressDialog can then
            // stay null, and onPostExecute skips the dismiss.
            try {
                progressDialog = new ProgressDialog(activity);
                progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                progressDialog.setMessage(activity.getString(R.string.system_message_loading));
                progressDialog.show();
            } catch (Throwable th) {
            }
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A load for a group that has been replaced since is not shown.
                if (group == ObjectDataHelper.getCurrentObjectDataGroup()) {
                    // The new data goes to the board and the list is scrolled back to its first
                    // item, so each group opens at its start.
                    ibObjects.updateData(itemAdapter);
                    ibObjects.getScrollView().scrollTo(0);
                }
                // The dialog is dismissed even when the result is dropped as stale, so every run
                // closes its own dialog.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            } catch (Throwable th) {
            }
        }
    }



    ProgressDialog spinner;

    private void initObjectsContentByPrefix2(ObjectDataHelper.ObjectDataGroup objectDataGroup) {
        List<ObjectDataContent> objectsDataContents = XMLParserContent.parse(objectDataGroup, activity.getResources());

        try {
            freeResources();
            Resources res = StaticHelper.getRes();
            for (ObjectDataContent dataContent : objectsDataContents) {
                try {

                    Class<R.drawable> c = R.drawable.class;
                    String resourceName = dataContent.getResName();
                    // drawable id is looked up by the resource name
                    Field idField = c.getField(resourceName);
                    int id = idField.getInt(null);
                    ImageViewExt iv = new ImageViewExt(StaticHelper.getContext());
                    Bitmap bmp = ViewHelper.DecodeRes(res, id, resourceName, ViewHelper.PxlsToDensity(res.getInteger(R.integer.itemboard_elements_size), res));
                    iv.setImageBitmap(bmp, id);
                    iv.setOnTouchListener(this.ddOnTouchListener);

                    iv.setImageResourceStr(resourceName);
                    if (dataContent.isHighlighted()) {
                        iv.setBackgroundResource(R.drawable.edit_highlight_bkg);
                    }
                    if (StaticHelper.isAmazonMode()) {
                        iv.setAmazonASIN(dataContent.getAmazonASIN());
                    } else {
                        iv.setAmazonASIN("none");
                    }
                    if (StaticHelper.isContentPackagesAvailable()) {
                        iv.setDemo(false);
                    } else {
                        iv.setDemo(dataContent.isDemo());
                    }

                    iv.setAdjustViewBounds(true);
                    RelativeLayout.LayoutParams paramsR = getLayoutParamsR(res, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    LinearLayout.LayoutParams paramsRL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    iv.setLayoutParams(paramsR);
                    RelativeLayout rl = new RelativeLayout(activity);
                    rl.setLayoutParams(paramsRL);

                    rl.addView(iv);
                    if (!iv.getAmazonASIN().equals("none")) {
                        ImageView amazon = new ImageView(activity);
                        amazon.setImageResource(R.drawable.amazon_logo_small);
                        amazon.setLayoutParams(getLayoutParamsRBottom(res, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        rl.addView(amazon);
                    }

                    addContent(rl, bmp);

                } catch (Throwable e) {
                    Log.d("", "");
                }
            }
        } catch (Throwable th) {
            Log.d("", "");
        }
    }

    /**
     * Inflated with a null root, so the layout's own root layout params are not applied until the
     * row is added to a parent.
     */
    public RelativeLayout inflatePreview() {
        RelativeLayout rlContainer = (RelativeLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.edit_activity_ib_bottom_itemdata_inflate, null);
        return rlContainer;
    }

    private void addContent(View v, Bitmap b) {
    }

    private void freeResources() {
    }

    String currentPrefix = null;

    /**
     * Touch handler for the objects board's scroll view. A mostly vertical move pulls an item out
     * as a floating copy, a tap without movement adds the item at the screen centre, and a
     * horizontal swipe is left to the list. All fields hold per-gesture state that is reset on
     * each down.
     */
    View.OnTouchListener ddOnTouchListenerListView = new View.OnTouchListener() {

        // status starts at 0 and becomes STOP_DRAGGING after each gesture. Only START_DRAGGING is
        // ever compared, so 0 and STOP_DRAGGING both mean "not dragging".
        final int START_DRAGGING = 1;
        final int STOP_DRAGGING = 2;
        int status = 0;
        private RelativeLayout draggingView = null;
        private ImageViewExt iv = null;
        private Bitmap draggingImage = null;
        private HorizontalListView onOffScrollView = null;
        private SlidingTray slidingTray = null;
        private FrameLayout dragdropframe = null;
        float startX;
        float startY;
        float distX;
        float distY;
        boolean actionMoved = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    // The views are looked up on every down, so the drag helpers always use the
                    // current layout's list, tray and drag frame.
                    onOffScrollView = (HorizontalListView) ibObjects.findViewById(R.id.ib_hscrollview);
                    slidingTray = (SlidingTray) activity.findViewById(R.id.panelBottom);
                    dragdropframe = (FrameLayout) activity.findViewById(R.id.dragdropframe);
                    startX = event.getRawX();
                    startY = event.getRawY();

                    // A touch that misses every item must not reuse the previous gesture's item
                    // or free its bitmap again.
                    draggingView = null;
                    iv = null;
                    draggingImage = null;

                    // find the list item under the finger
                    Rect rect = new Rect();
                    int childCount = ibObjects.getScrollView().getChildCount();
                    int[] listViewCoords = new int[2];
                    ibObjects.getScrollView().getLocationOnScreen(listViewCoords);
                    // Screen coordinates are turned into list coordinates, because getHitRect
                    // gives each child's bounds relative to the list. Example: a finger at raw x
                    // 300 over a list whose left edge is at 100 gives x 200, which is tested
                    // against each child's rectangle.
                    int x = (int) event.getRawX() - listViewCoords[0];
                    int y = (int) event.getRawY() - listViewCoords[1];
                    View child;
                    for (int i = 0; i < childCount; i++) {
                        child = ibObjects.getScrollView().getChildAt(i);
                        child.getHitRect(rect);
                        // The first child containing the point wins. The cast assumes every list
                        // child is a RelativeLayout whose first child is the item's ImageViewExt.
                        if (rect.contains(x, y)) {
                            draggingView = (RelativeLayout) child;
                            break;
                        }
                    }

                    // The down is passed to the list so it can begin its own scroll handling.
                    // Returning false below also leaves every event unconsumed.
                    v.onTouchEvent(event);
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // Release while dragging drops at the finger. Release without dragging and
                    // without any move is a tap, which builds the floating copy and places the
                    // object at the screen centre. A release after a horizontal move adds nothing.
                    if (status == START_DRAGGING) {
                        actionUp(v, event, false);
                    } else {
                        if (!actionMoved) {
                            actionMove(v, event);
                            actionUp(v, event, true);
                        }
                    }
                    status = STOP_DRAGGING;
                    actionMoved = false;
                    // Lets the list's parents intercept touches again once the gesture is over.
                    ibObjects.getScrollView().requestDisallowInterceptTouchEvent(false);
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    distX = event.getRawX() - startX;
                    distY = event.getRawY() - startY;

                    // The move counts as a drag only when the vertical distance is more than twice
                    // the horizontal one. For example, dx 10 and dy 25 start a drag (25 > 20),
                    // while dx 20 and dy 30 do not (30 < 40) and stay a scroll.
                    if (Math.abs(distY) > Math.abs(distX * 2) && status != START_DRAGGING) {
                        status = START_DRAGGING;
                        System.gc();
                        //set new object
                        actionMove(v, event);
                    } else if (!(iv == null) && status == START_DRAGGING) {

                        // While dragging, the scroll view's parents are told not to intercept, so
                        // they cannot take over the gesture mid-drag.
                        ibObjects.getScrollView().requestDisallowInterceptTouchEvent(true);

                        // Left and top padding act as the image's position: raw finger coordinates
                        // minus half the bitmap size put the bitmap's centre under the finger. For
                        // example, finger (400, 900) with a 120x80 bitmap gives padding (340,
                        // 860). This lines up only when the drag frame starts at the screen's
                        // top-left corner.
                        iv.setPadding(
                                (int) event.getRawX() - iv.getImageBitmap().getWidth() / 2,
                                (int) event.getRawY() - iv.getImageBitmap().getHeight() / 2,
                                0,
                                0
                        );
                        iv.invalidate();
                    }
                    // Any nonzero offset, even one pixel, marks the gesture as moved and rules out
                    // the tap path. Returning to exactly the start point clears the mark again.
                    if (!(distX == 0 && distY == 0)) {
                        actionMoved = true;
                    } else {
                        actionMoved = false;
                    }
                    break;
                }
            }
            return false;
        }

        // Does nothing unless the down hit an item. It copies the item's resource, name, enabled
        // flag, demo flag and ASIN into a new floating view. The list is disabled and the tray
        // locked so neither reacts during the drag, and the image is decoded at full size and
        // added to the drag frame.
        public void actionMove(View v, MotionEvent event) {
            if (draggingView != null) {
                ImageViewExt imageViewExt = (ImageViewExt) draggingView.getChildAt(0);
                iv = new ImageViewExt(StaticHelper.getContext());
                iv.setImageResId(imageViewExt.getImageResource());
                iv.setImageResourceStr(imageViewExt.getImageResourceStr());
                iv.enable(imageViewExt.enabled());
                iv.setDemo(imageViewExt.isDemo());
                iv.setAmazonASIN(imageViewExt.getAmazonASIN());
                onOffScrollView.disable();
                slidingTray.lock();

                BitmapFactory.Options options = new BitmapFactory.Options();
                // Turns off density scaling, so the bitmap keeps the resource's pixel size. It is
                // decoded through the shared factory that actionUp later frees it with.
                options.inScaled = false;
                draggingImage = StaticGraphicManager.getBitmapFactory().decodeResource(activity.getResources(),
                        imageViewExt.getImageResource(), imageViewExt.getImageResourceStr(), options);
                iv.setImageBitmap(draggingImage, imageViewExt.getImageResource());

                dragdropframe.addView(iv);
                iv.setPadding(
                        (int) event.getRawX() - iv.getImageBitmap().getWidth() / 2,
                        (int) event.getRawY() - iv.getImageBitmap().getHeight() / 2,
                        0, 0
                );

                // An identity matrix with the MATRIX scale type draws the bitmap unscaled from the
                // view's padded origin, so the padding alone decides where it appears.
                Matrix mtx = new Matrix();
                iv.setScaleType(ImageView.ScaleType.MATRIX);
                iv.setImageMatrix(mtx);
            }
        }

        // Undoes the drag setup first (tray, list, drag frame, bitmap), then builds the object on
        // the current layer's type from the floating view's fields. Everything is inside one catch
        // that swallows any exception, so a failure part way leaves later steps undone without any
        // message.
        public void actionUp(View v, MotionEvent event, boolean useCenteredCoord) {
            try {
                final SceneController c = activity.getSceneController();
                slidingTray.unlock();
                onOffScrollView.enable();
                dragdropframe.removeAllViews();
                if (draggingImage != null) {
                    StaticGraphicManager.getBitmapFactory().free(draggingImage);
                }

                final HostelObject obj = HostelFactory.Create(
                        activity.getResources(),
                        iv.getImageResource(),
                        iv.getImageResourceStr(),
                        c.getLayerManager().getCurrentLayerType(),
                        false
                );
                obj.setDemo(iv.isDemo(), activity.getMainfont());
                obj.setAmazonASIN(iv.getAmazonASIN());

                // show PRO dialog for demo objects
                if (iv.isDemo() && !activity.getTutorialManager().isEnabled()) {
                    activity.showDialog(1003);
                }

                // A drop places the object at the release point in raw screen coordinates. A tap
                // centres it: on a 1080-pixel-wide screen with a 200-pixel-wide view, x is 540 −
                // 100 = 440.
                if (!useCenteredCoord) {
                    c.getObjectManipulator().transformAdded(obj,
                            c.getWorkspace(),
                            event.getRawX(),
                            event.getRawY()
                    );
                } else {
                    c.getObjectManipulator().transformAdded(obj,
                            c.getWorkspace(),
                            ViewHelper.GetScreenSize().x / 2.0F - iv.getWidth() / 2,
                            ViewHelper.GetScreenSize().y / 2.0F - iv.getHeight() / 2
                    );
                }
                // Records the addition against the currently selected object group.
                MPoints.LogAction(ObjectDataHelper.getCurrentObjectDataGroup());

                GAHelper.SendEvent(activity, "EditActivity", "EditObjects", "Added new object: " + iv.getImageResourceStr());
                // The layer's objects are unselected before the new object is marked edited and
                // stored as both current and last selected, so it becomes the only one being
                // edited.
                c.getLayerManager().getCurrentLayer().unSelectObjects();
                obj.changeStateTo(HostelObject.STATE_EDITED);
                c.getLayerManager().getCurrentLayer().setCurrentObject(obj);
                c.getLayerManager().getCurrentLayer().setLastSelectedObject(obj);

                // Both strips and their close buttons close, and the left panel opens for the new
                // object.
                chooseEditModeScrollView.setVisibility(View.GONE);
                chooseGroupScrollView.setVisibility(View.GONE);
                btnCloseEditModeScroll.setVisibility(View.GONE);
                btnCloseGroupScroll.setVisibility(View.GONE);
                leftObjectsPanel.setVisibility(View.VISIBLE);

                // Bars go back to alpha 254 and channel 90. The new object is already current, so
                // each bar whose value actually changes pushes that default into it through its
                // listener.
                ib_seekbar_transparent.setProgress(254);
                ib_seekbar_hue_red.setProgress(90);
                ib_seekbar_hue_green.setProgress(90);
                ib_seekbar_hue_blue.setProgress(90);
                ib_seekbar_contrast.setProgress(90);


                activity.getHostelView().setUpdated(true);
                activity.getHostelView().invalidate();
            } catch (Throwable th) {
            }
        }
    };

    /**
     * Variant for a single ImageViewExt item: v itself is the dragged item, so no hit test is
     * needed. Unlike the list variant it returns true for every event, keeping the gesture for
     * itself, and it never blocks parent interception.
     */
    View.OnTouchListener ddOnTouchListener = new View.OnTouchListener() {

        final int START_DRAGGING = 1;
        final int STOP_DRAGGING = 2;
        int status = 0;
        private ImageViewExt iv = null;
        private Bitmap draggingImage = null;
        private HorizontalListView onOffScrollView = null;
        private SlidingTray slidingTray = null;
        private FrameLayout dragdropframe = null;
        float startX;
        float startY;
        float distX;
        float distY;
        boolean actionMoved = false;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                // The down only records the start point and the helper views. It is not forwarded,
                // because v has no list behaviour to start.
                case MotionEvent.ACTION_DOWN: {
                    onOffScrollView = (HorizontalListView) ibObjects.findViewById(R.id.ib_hscrollview);
                    slidingTray = (SlidingTray) activity.findViewById(R.id.panelBottom);
                    dragdropframe = (FrameLayout) activity.findViewById(R.id.dragdropframe);
                    startX = event.getRawX();
                    startY = event.getRawY();
                    break;
                }
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // Same rules as the list variant: a drag drops at the finger, an unmoved tap
                    // centres the object, and a moved non-drag adds nothing.
                    if (status == START_DRAGGING) {
                        actionUp(v, event, false);
                    } else {
                        if (!actionMoved) {
                            actionMove(v, event);
                            actionUp(v, event, true);
                        }
                    }
                    status = STOP_DRAGGING;
                    actionMoved = false;
                    break;
                }
                case MotionEvent.ACTION_MOVE: {
                    distX = event.getRawX() - startX;
                    distY = event.getRawY() - startY;

                    // The same 2:1 vertical-to-horizontal test as the list variant. dx 5 and dy 11
                    // start a drag, because 11 > 10.
                    if (Math.abs(distY) > Math.abs(distX * 2) && status != START_DRAGGING) {
                        status = START_DRAGGING;
                        System.gc();
                        //set new object
                        actionMove(v, event);
                    } else if (!(iv == null) && status == START_DRAGGING) {
                        // Same padding-as-position scheme, keeping the bitmap centred under the
                        // finger.
                        iv.setPadding(
                                (int) event.getRawX() - iv.getImageBitmap().getWidth() / 2,
                                (int) event.getRawY() - iv.getImageBitmap().getHeight() / 2,
                                0,
                                0
                        );
                        iv.invalidate();
                    }
                    if (!(distX == 0 && distY == 0)) {
                        actionMoved = true;
                    } else {
                        actionMoved = false;
                    }
                    break;
                }
            }
            return true;
        }

        // Runs without a null check because v is the item itself, so the cast to ImageViewExt must
        // hold for any view this listener is attached to.
        public void actionMove(View v, MotionEvent event) {
            iv = new ImageViewExt(StaticHelper.getContext());
            iv.setImageResId(((ImageViewExt) v).getImageResource());
            iv.setImageResourceStr(((ImageViewExt) v).getImageResourceStr());
            iv.enable(((ImageViewExt) v).enabled());
            iv.setDemo(((ImageViewExt) v).isDemo());
            iv.setAmazonASIN(((ImageViewExt) v).getAmazonASIN());

            onOffScrollView.disable();
            slidingTray.lock();

            // Full-size decode through the shared bitmap factory, matched by the free call in
            // actionUp.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            draggingImage = StaticGraphicManager.getBitmapFactory().decodeResource(activity.getResources(),
                    ((ImageViewExt) v).getImageResource(), ((ImageViewExt) v).getImageResourceStr(), options);
            iv.setImageBitmap(draggingImage, ((ImageViewExt) v).getImageResource());

            dragdropframe.addView(iv);
            iv.setPadding(
                    (int) event.getRawX() - iv.getImageBitmap().getWidth() / 2,
                    (int) event.getRawY() - iv.getImageBitmap().getHeight() / 2,
                    0,0
            );

            Matrix mtx = new Matrix();
            iv.setScaleType(ImageView.ScaleType.MATRIX);
            iv.setImageMatrix(mtx);
        }

        // Same steps as the list variant's actionUp: undo the drag setup, build the object, place
        // it at the finger or the screen centre, make it the only edited object and reset the
        // bars. Any exception is swallowed.
        public void actionUp(View v, MotionEvent event, boolean useCenteredCoord) {
            try {
                final SceneController c = activity.getSceneController();
                slidingTray.unlock();
                onOffScrollView.enable();
                dragdropframe.removeAllViews();
                if (draggingImage != null) {
                    StaticGraphicManager.getBitmapFactory().free(draggingImage);
                }

                final HostelObject obj = HostelFactory.Create(
                        activity.getResources(),
                        iv.getImageResource(),
                        iv.getImageResourceStr(),
                        c.getLayerManager().getCurrentLayerType(),
                        false
                );
                obj.setDemo(iv.isDemo(), activity.getMainfont());
                obj.setAmazonASIN(iv.getAmazonASIN());

                // show PRO dialog for demo objects
                if (iv.isDemo() && !activity.getTutorialManager().isEnabled()) {
                    // Demo objects make the activity show dialog 1003 unless the tutorial is
                    // enabled.
                    activity.showDialog(1003);
                }

                // useCenteredCoord is true only on the tap path, where the finger position is not
                // meaningful as a drop point.
                if (!useCenteredCoord) {
                    c.getObjectManipulator().transformAdded(obj,
                            c.getWorkspace(),
                            event.getRawX(),
                            event.getRawY()
                    );
                } else {
                    c.getObjectManipulator().transformAdded(obj,
                            c.getWorkspace(),
                            ViewHelper.GetScreenSize().x / 2.0F - iv.getWidth() / 2,
                            ViewHelper.GetScreenSize().y / 2.0F - iv.getHeight() / 2
                    );
                }
                MPoints.LogAction(ObjectDataHelper.getCurrentObjectDataGroup());

                GAHelper.SendEvent(activity, "EditActivity", "EditObjects", "Added new object: " + iv.getImageResourceStr());
                c.getLayerManager().getCurrentLayer().unSelectObjects();
                obj.changeStateTo(HostelObject.STATE_EDITED);
                c.getLayerManager().getCurrentLayer().setCurrentObject(obj);
                c.getLayerManager().getCurrentLayer().setLastSelectedObject(obj);

                chooseEditModeScrollView.setVisibility(View.GONE);
                chooseGroupScrollView.setVisibility(View.GONE);
                btnCloseEditModeScroll.setVisibility(View.GONE);
                btnCloseGroupScroll.setVisibility(View.GONE);
                leftObjectsPanel.setVisibility(View.VISIBLE);

                // These resets reach the new object through the bar listeners, because it has just
                // become the current object.
                ib_seekbar_transparent.setProgress(254);
                ib_seekbar_hue_red.setProgress(90);
                ib_seekbar_hue_green.setProgress(90);
                ib_seekbar_hue_blue.setProgress(90);
                ib_seekbar_contrast.setProgress(90);


                activity.getHostelView().setUpdated(true);
                activity.getHostelView().invalidate();
            } catch (Throwable th) {
            }
        }
    };
}
