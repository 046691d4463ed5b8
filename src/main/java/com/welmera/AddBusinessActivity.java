/*
 * Builds the owner's business form, loads its data and sends it to the server. onCreate loads the
 * categories first; in edit mode, their callback then fills the form either from the "response"
 * extra or from a business_detail request, so the category can be found when it is shown. Hours,
 * addresses and subcategories are edited in other activities started for a result, and
 * onActivityResult writes their lists back into the fields here before redrawing the summary text.
 * Picked gallery and menu images are copied into the cache folder. Saving checks the input, then
 * posts the text fields, the hours and addresses as JSON, the new image files and the ids of
 * deleted images and menus in one background multipart request.
 */
package com.welmera;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welmera.adapter.BusinessMenuAdapter;
import com.welmera.adapter.ImageUploadAdapter;
import com.welmera.bean.Addresses;
import com.welmera.bean.BusinessMenu;
import com.welmera.bean.City;
import com.welmera.bean.Days;
import com.welmera.bean.ImageUris;
import com.welmera.bean.LandingCategory;
import com.welmera.bean.Location;
import com.welmera.bean.SubCategories;
import com.welmera.custom.CustomProgressDialog;
import com.welmera.util.Config;
import com.welmera.util.RestClientAsykTask;
import com.welmera.util.UploadFileTask;
import com.welmera.util.Utils;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Creates the owner's business, or edits it ("isEditMode" true): names, descriptions, e-mail,
 * price range, category and subcategories, opening hours, addresses, gallery images and menu
 * images, saved in one multipart POST to mobile/add_business. The "response" extra, when not
 * empty, is a business_detail reply to fill the form from; otherwise edit mode loads
 * business_detail for the owner's business.
 */
public class AddBusinessActivity extends ActionBarActivity implements View.OnClickListener {

	/**
	 * Placeholder "add image" cell of the gallery grid; ImageUploadAdapter and CustomAdapter tell
	 * placeholders from images by this URI.
	 */
	public static Uri uri_name = Uri.parse("android.resource://com.welmera/" + R.drawable.user_add);

	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell which picker or
	 * screen returned.
	 */
	private static final int PICK_IMAGE = 1, PICK_MENU = 2, HOURS = 3, ADDRESS = 4, SUBCATEGORY = 5;
	/**
	 * The gallery grid always shows at least this many cells; its last cell is the "add more" one.
	 */
	private static final int MIN_CELLS = 6;

	private ImageView navigation_back_button, menuicon;
	private TextView navigation_title;
	private EditText edOwnerNameEn, edOwnerNameAr, edOwnerShortDescEn, edOwnerShortDescAr, edOwnerDescEn,
			edOwnerDescAr, edOwnerEmail;
	private TextView txtOwnerPriceRange, txtOwnerCategory, txtOwnerSubcategories, txtOwnerHours, txtOwnerAddresses;
	private LinearLayout linearOwnerSubcategories;
	private GridView gridOwnerImages;

	/**
	 * formLoaded becomes true after a successful fillForm, so later category reloads from the
	 * category field do not fill the form again over the user's edits.
	 */
	private boolean isEditMode, formLoaded;
	private String response;
	/**
	 * "0" is sent as business_id when a new business is created; edit mode replaces it with the
	 * stored business id.
	 */
	private String businessId = "0";
	/**
	 * Either "" (none chosen) or the 1-based choice "1" to "3" from the price dialog.
	 */
	private String priceRange = "";
	private ArrayList<LandingCategory.category> categories = new ArrayList<>();
	/**
	 * "" means no category is chosen; isAllInputValid and the subcategory field both refuse to go
	 * on while it is empty.
	 */
	private String categoryId = "";
	/**
	 * The chosen subcategory ids, comma-joined, until the subcategories of the category are loaded;
	 * from then on the ticks of subcategories hold the choice.
	 */
	private String subCategoryIds = "";
	/**
	 * null until the current category's subcategories are loaded, and set back to null whenever
	 * the category or the loaded business changes.
	 */
	private ArrayList<SubCategories> subcategories;
	/**
	 * Kept in day order, since hoursJson pairs entry i with BusinessDetails.DAY_KEYS[i].
	 */
	private ArrayList<Days> dayslist;
	private ArrayList<Addresses> addresses = new ArrayList<>();
	/**
	 * Real images come first, then placeholder cells; an empty id marks an image picked here that
	 * has not been uploaded yet.
	 */
	private ArrayList<ImageUris> imageUris = new ArrayList<>();
	private ImageUploadAdapter imageAdapter;
	/**
	 * Index of the last ("add more") cell at the previous refresh; the initial 5 is MIN_CELLS - 1,
	 * the last cell of the first grid.
	 */
	private int addMorePosition = 5;
	private ArrayList<BusinessMenu> menus = new ArrayList<>();
	private BusinessMenuAdapter menuAdapter;
	/**
	 * Server ids of existing images and menus that the user removed, sent comma-joined on save;
	 * images and menus added in this screen have empty ids and are never recorded.
	 */
	private ArrayList<String> deletedImageIds = new ArrayList<>(), deletedMenuIds = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		overridePendingTransition(R.anim.activity_open_translate,
				R.anim.activity_close_scale);
		setContentView(R.layout.owner_add_business);
		// The "response" extra is only used in edit mode, by the category callback, and only when
		// it is not empty.
		response = getIntent().getStringExtra("response");
		isEditMode = getIntent().getBooleanExtra("isEditMode", false);
		if (isEditMode)
			businessId = Config.getBusinessid(this);
		try {
			// The form starts with the hours readHours builds from an empty array; fillForm
			// replaces them with the business's own hours.
			dayslist = BusinessDetails.readHours(this, new JSONArray());
		} catch (JSONException e) {
			Log.e("AddBusinessActivity", e.toString());
		}
		setactionbar();
		initializeUI();
		// Besides filling the category list, the callback of this request starts loading the
		// business in edit mode.
		getCategories(false);
	}

	private void setactionbar() {
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		LayoutInflater inflator = this
				.getLayoutInflater();
		View v = inflator.inflate(R.layout.actionbar, null);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		v.setLayoutParams(layoutParams);
		v.setBackgroundResource(R.drawable.top_bg);
		actionBar.setCustomView(v);
		Toolbar parent = (Toolbar) v.getParent();
		// Removes the Toolbar's default insets so the custom bar view can reach both edges.
		parent.setContentInsetsAbsolute(0, 0);
		RelativeLayout rlImage = (RelativeLayout) v.findViewById(R.id.rlImage);
		rlImage.setVisibility(View.GONE);

		navigation_title = (TextView) v
				.findViewById(R.id.navigation_title);
		navigation_title.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
		navigation_title.setText(getString(isEditMode ? R.string.editbusinessprofile : R.string.owner_add_business));
		navigation_title.setVisibility(View.VISIBLE);
		menuicon = (ImageView) v
				.findViewById(R.id.menuicon);
		menuicon.setVisibility(View.GONE);

		ImageView pencil = (ImageView) findViewById(R.id.pencil);
		pencil.setVisibility(View.GONE);

		navigation_back_button = (ImageView) v
				.findViewById(R.id.navigation_back_button);
		// In Arabic the layout runs right to left, so the back arrow is turned to point the other
		// way.
		if (Config.getLanguageKey(this.getApplicationContext())
				.equalsIgnoreCase("ar")) {
			navigation_back_button.setRotation(180);
		}
		navigation_back_button.setOnClickListener(this);
		navigation_back_button.setVisibility(View.VISIBLE);
	}

	private void initializeUI() {
		edOwnerNameEn = (EditText) findViewById(R.id.edOwnerNameEn);
		edOwnerNameAr = (EditText) findViewById(R.id.edOwnerNameAr);
		edOwnerShortDescEn = (EditText) findViewById(R.id.edOwnerShortDescEn);
		edOwnerShortDescAr = (EditText) findViewById(R.id.edOwnerShortDescAr);
		edOwnerDescEn = (EditText) findViewById(R.id.edOwnerDescEn);
		edOwnerDescAr = (EditText) findViewById(R.id.edOwnerDescAr);
		edOwnerEmail = (EditText) findViewById(R.id.edOwnerEmail);
		txtOwnerPriceRange = (TextView) findViewById(R.id.txtOwnerPriceRange);
		txtOwnerCategory = (TextView) findViewById(R.id.txtOwnerCategory);
		txtOwnerSubcategories = (TextView) findViewById(R.id.txtOwnerSubcategories);
		linearOwnerSubcategories = (LinearLayout) findViewById(R.id.linearOwnerSubcategories);
		txtOwnerHours = (TextView) findViewById(R.id.txtOwnerHours);
		txtOwnerAddresses = (TextView) findViewById(R.id.txtOwnerAddresses);
		gridOwnerImages = (GridView) findViewById(R.id.gridOwnerImages);
		RecyclerView recyclerOwnerMenus = (RecyclerView) findViewById(R.id.recyclerOwnerMenus);
		Button btnOwnerAddMenu = (Button) findViewById(R.id.btnOwnerAddMenu);
		Button btnOwnerSaveBusiness = (Button) findViewById(R.id.btnOwnerSaveBusiness);

		txtOwnerPriceRange.setOnClickListener(this);
		txtOwnerCategory.setOnClickListener(this);
		txtOwnerSubcategories.setOnClickListener(this);
		txtOwnerHours.setOnClickListener(this);
		txtOwnerAddresses.setOnClickListener(this);
		btnOwnerAddMenu.setOnClickListener(this);
		btnOwnerSaveBusiness.setOnClickListener(this);

		imageAdapter = new ImageUploadAdapter(this, imageUris);
		imageAdapter.setlistner(new ImageUploadAdapter.onclickListner() {
			@Override
			public void OnItemClick(int position, View v) {
				// The close button on a real image removes it, recording its id when it already
				// exists on the server; a tap on a placeholder opens the picker; the close button
				// on a placeholder does nothing.
				ImageUris image = imageUris.get(position);
				if (v.getId() == R.id.close_btn) {
					if (!isPlaceholder(image)) {
						if (!image.id.isEmpty())
							deletedImageIds.add(image.id);
						imageUris.remove(position);
						refreshImages(null);
					}
				} else if (isPlaceholder(image)) {
					pickImage(PICK_IMAGE);
				}
			}
		});
		gridOwnerImages.setAdapter(imageAdapter);

		recyclerOwnerMenus.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
		menuAdapter = new BusinessMenuAdapter(this, menus, new BusinessMenuAdapter.MenuServiceItemClickListener() {
			@Override
			public void onMenuServiceItemClick(int position) {
			}

			@Override
			public void onDeleteItemClick(int position) {
				// Removing a saved menu records its id for deletion; an unsaved one (empty
				// menu_id) is just dropped.
				BusinessMenu menu = menus.remove(position);
				if (!menu.menu_id.isEmpty())
					deletedMenuIds.add(menu.menu_id);
				menuAdapter.notifyDataSetChanged();
			}
		}, true);
		recyclerOwnerMenus.setAdapter(menuAdapter);

		// Draws the empty form: the padded image grid and blank category, hours and address
		// summaries.
		refreshImages(null);
		showCategory();
		showHours();
		showAddresses();
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(R.anim.activity_open_scale,
				R.anim.activity_close_translate);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.navigation_back_button:
				finish();
				break;
			case R.id.txtOwnerPriceRange:
				showPriceDialog();
				break;
			case R.id.txtOwnerCategory:
				// If the categories have not loaded yet, they are fetched and the dialog opens
				// from the callback.
				if (categories.isEmpty())
					getCategories(true);
				else
					showCategoryDialog();
				break;
			case R.id.txtOwnerSubcategories:
				// Subcategories depend on the chosen category, so they are loaded on the first tap
				// after each category change.
				if (categoryId.isEmpty())
					Config.showAlert(this, getString(R.string.error), getString(R.string.owner_error_category));
				else if (subcategories == null)
					getSubcategories(true);
				else
					openSubcategories();
				break;
			case R.id.txtOwnerHours:
				Intent hours = new Intent(AddBusinessActivity.this, Activity_operatingHours.class);
				hours.putParcelableArrayListExtra("dayslist", dayslist);
				startActivityForResult(hours, HOURS);
				break;
			case R.id.txtOwnerAddresses:
				// The city list is cached through Config, so it is fetched from the server only
				// while nothing is stored there.
				if (Config.getcities(this) == null)
					getCities();
				else
					openAddresses();
				break;
			case R.id.btnOwnerAddMenu:
				pickImage(PICK_MENU);
				break;
			case R.id.btnOwnerSaveBusiness:
				if (isAllInputValid())
					saveBusiness();
				break;
		}
	}

	/**
	 * A cell is a placeholder when its URI string equals uri_name, whatever its id.
	 */
	private boolean isPlaceholder(ImageUris image) {
		return image.imageUri.equals(uri_name.toString());
	}

	/**
	 * Appends added (when not null) after the images, then pads the grid with placeholders to at
	 * least MIN_CELLS cells and one placeholder past the last image, which shows "add more".
	 */
	private void refreshImages(ImageUris added) {
		// Placeholders are removed first so that a newly added image lands directly after the real
		// ones, not after the padding.
		for (Iterator<ImageUris> it = imageUris.iterator(); it.hasNext(); ) {
			if (isPlaceholder(it.next()))
				it.remove();
		}
		if (added != null)
			imageUris.add(added);
		// Examples: 0 images give 6 cells, 5 images give 6 (the sixth is "add more"), and 6 images
		// give 7.
		int cells = Math.max(MIN_CELLS, imageUris.size() + 1);
		while (imageUris.size() < cells) {
			imageUris.add(new ImageUris(uri_name.toString(), ""));
		}
		// The adapter is told how far the "add more" cell moved; going from 6 cells to 7, it gets
		// 6 - 5 = 1.
		imageAdapter.shiftPositionOfImage(cells - 1 - addMorePosition);
		addMorePosition = cells - 1;
		imageAdapter.notifyDataSetChanged();
		// Inside the ScrollView the grid does not size itself: give it the height of all its rows.
		// A cell is ImageUploadAdapter's picture size plus the 4dp padding of gridimageitems.
		int cell = Utils.getScreenSize(this)[0] * 3 / 4 / 3 - 10
				+ Math.round(8 * getResources().getDisplayMetrics().density);
		// The row count is cells / 3 rounded up: with a 1080-pixel-wide screen at density 3, a
		// cell is 810 / 3 - 10 + 24 = 284 pixels, so 7 cells make 3 rows and a height of 852.
		gridOwnerImages.getLayoutParams().height = (cells + 2) / 3 * cell;
		gridOwnerImages.requestLayout();
	}

	private void pickImage(int requestCode) {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, getResources()
				.getString(R.string.cameraAction)), requestCode);
	}

	/**
	 * Copies the picked image into the cache folder and compresses it; the file URI of the
	 * compressed copy, or null when the image could not be read.
	 */
	private String copyPickedImage(Uri picked) {
		try {
			// The file name includes the current time, so each pick gets its own copy and earlier
			// picks are not overwritten.
			File file = new File(getCacheDir(), "business" + System.currentTimeMillis() + ".jpg");
			InputStream in = getContentResolver().openInputStream(picked);
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int read;
				// Copies the stream in chunks of up to 8 KB until read reports no more bytes.
				while ((read = in.read(buffer)) > 0) {
					out.write(buffer, 0, read);
				}
			} finally {
				in.close();
				out.close();
			}
			// The compressed file's path becomes a file URI, which saveBusiness later turns back
			// into a File with Uri.parse(...).getPath().
			return Uri.fromFile(new File(UploadFileTask.compressImage(file.getAbsolutePath()))).toString();
		} catch (Exception e) {
			Log.e("AddBusinessActivity", e.toString());
			return null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and results without an intent leave the form unchanged.
		if (resultCode != RESULT_OK || data == null)
			return;
		switch (requestCode) {
			case PICK_IMAGE:
			case PICK_MENU:
				// A result with no content URI is handled like an image that could not be copied,
				// and an alert asks the user to pick again.
				String image = data.getData() == null ? null : copyPickedImage(data.getData());
				if (image == null) {
					Utils.showAlertDialogBox(this, getString(R.string.selectPic), null);
				} else if (requestCode == PICK_IMAGE) {
					refreshImages(new ImageUris(image, ""));
				} else {
					// A menu added here has an empty menu_id, so saveBusiness uploads its image
					// and a delete does not record an id.
					menus.add(new BusinessMenu("", "", "", "", "", image, "", ""));
					menuAdapter.notifyDataSetChanged();
				}
				break;
			case HOURS:
				// Each returned list replaces the form's list only when the extra is present; the
				// summary text is then redrawn.
				ArrayList<Days> days = data.getParcelableArrayListExtra("dayslist");
				if (days != null) {
					dayslist = days;
					showHours();
				}
				break;
			case ADDRESS:
				ArrayList<Addresses> list = data.getParcelableArrayListExtra("address");
				if (list != null) {
					addresses = list;
					showAddresses();
				}
				break;
			case SUBCATEGORY:
				ArrayList<SubCategories> checked = data.getParcelableArrayListExtra("categories");
				if (checked != null) {
					subcategories = checked;
					showSubcategories();
				}
				break;
		}
	}

	private void showPriceDialog() {
		final String[] arr = {getString(R.string.owner_price_1), getString(R.string.owner_price_2),
				getString(R.string.owner_price_3)};
		// priceRange is 1-based while the dialog index starts at 0, so "2" selects index 1 and ""
		// selects nothing (-1).
		int index = priceRange.isEmpty() ? -1 : Integer.parseInt(priceRange) - 1;
		new AlertDialog.Builder(this)
				.setTitle(R.string.selectprice)
				.setSingleChoiceItems(arr, index, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
						priceRange = String.valueOf(index + 1);
						txtOwnerPriceRange.setText(arr[index]);
						dialog.dismiss();
					}
				})
				.show();
	}

	private String categoryName(LandingCategory.category category) {
		// Any language other than "en" shows the Arabic category name.
		return Config.getLanguageKey(this).equalsIgnoreCase("en") ? category.category_en : category.category_ar;
	}

	private LandingCategory.category selectedCategory() {
		for (LandingCategory.category category : categories) {
			if (category.id.equals(categoryId))
				return category;
		}
		return null;
	}

	private void showCategoryDialog() {
		final String[] arr = new String[categories.size()];
		int index = -1;
		for (int i = 0; i < categories.size(); i++) {
			arr[i] = categoryName(categories.get(i));
			if (categories.get(i).id.equals(categoryId))
				index = i;
		}
		new AlertDialog.Builder(this)
				.setTitle(R.string.owner_select_category)
				.setSingleChoiceItems(arr, index, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
						// Choosing the same category again keeps the subcategory choice; a
						// different one clears the chosen ids and the loaded list so they are
						// loaded again for the new category.
						if (!categories.get(index).id.equals(categoryId)) {
							categoryId = categories.get(index).id;
							subCategoryIds = "";
							subcategories = null;
							showCategory();
						}
						dialog.dismiss();
					}
				})
				.show();
	}

	/**
	 * Shows the category's name, and the subcategory field only for a category that has
	 * subcategories.
	 */
	private void showCategory() {
		LandingCategory.category category = selectedCategory();
		txtOwnerCategory.setText(category == null ? "" : categoryName(category));
		// The subcategory field is hidden only for a known category whose subcategory_count is
		// "0"; with no category chosen it stays visible.
		linearOwnerSubcategories.setVisibility(category != null && category.subcategory_count.equals("0")
				? View.GONE : View.VISIBLE);
		showSubcategories();
	}

	private void showSubcategories() {
		if (subcategories == null) {
			txtOwnerSubcategories.setText("");
			return;
		}
		boolean english = Config.getLanguageKey(this).equalsIgnoreCase("en");
		ArrayList<String> names = new ArrayList<>();
		for (SubCategories subcategory : subcategories) {
			if (subcategory.ischecked)
				names.add(english ? subcategory.category_en : subcategory.category_ar);
		}
		txtOwnerSubcategories.setText(TextUtils.join(", ", names));
	}

	/**
	 * Before the list loads, the raw ids from the business are returned as they are; afterwards
	 * only the ticked entries count, for example ticked ids 3 and 7 give "3,7".
	 */
	private String selectedSubcategoryIds() {
		if (subcategories == null)
			return subCategoryIds;
		ArrayList<String> ids = new ArrayList<>();
		for (SubCategories subcategory : subcategories) {
			if (subcategory.ischecked)
				ids.add(String.valueOf(subcategory.id));
		}
		return TextUtils.join(",", ids);
	}

	private void openSubcategories() {
		Intent i = new Intent(AddBusinessActivity.this, SubCategory_Activity.class);
		i.putParcelableArrayListExtra("subcategories", subcategories);
		startActivityForResult(i, SUBCATEGORY);
	}

	private void showHours() {
		txtOwnerHours.setText(BusinessDetails.hoursText(this, dayslist));
	}

	private void showAddresses() {
		boolean english = Config.getLanguageKey(this).equalsIgnoreCase("en");
		StringBuilder text = new StringBuilder();
		for (Addresses address : addresses) {
			if (text.length() > 0)
				text.append("\n");
			// Outside English the Arabic city name is used, falling back to the English name when
			// it is empty.
			if (address.city != null)
				text.append(english || TextUtils.isEmpty(address.city.namear) ? address.city.name : address.city.namear);
			if (address.location != null && !TextUtils.isEmpty(address.location.address))
				text.append(", ").append(address.location.address);
		}
		txtOwnerAddresses.setText(text.toString());
	}

	private void openAddresses() {
		Intent i = new Intent(AddBusinessActivity.this, Activity_User_AddMoreAddress.class);
		i.putParcelableArrayListExtra("cities", Config.getcities(this));
		i.putParcelableArrayListExtra("addresses", addresses);
		i.putExtra("ismore", true);
		i.putExtra("enable", true);
		startActivityForResult(i, ADDRESS);
	}

	/**
	 * Loads the categories; then, the first time in edit mode, the business.
	 */
	private void getCategories(final boolean openDialog) {
		RestClientAsykTask task = new RestClientAsykTask(this,
				new RestClientAsykTask.OnRestComplete() {
					@Override
					public void onComplete(String result) {
						try {
							JSONObject jsonobj = new JSONObject(result);
							if (jsonobj.getString("replyCode").equalsIgnoreCase("success")) {
								// Cleared first so that loading again replaces the list instead of
								// appending duplicates.
								categories.clear();
								JSONArray array = jsonobj.getJSONArray("categories");
								for (int i = 0; i < array.length(); i++) {
									JSONObject category = array.getJSONObject(i).getJSONObject("Category");
									categories.add(new LandingCategory.category(category.getString("id"),
											category.getString("category_en"), category.getString("category_ar"),
											category.getString("image"), category.getString("subcategory_count"),
											category.optString("created"), true));
								}
								showCategory();
								if (openDialog)
									showCategoryDialog();
							} else {
								Config.showAlert(AddBusinessActivity.this, getString(R.string.error),
										jsonobj.getString("replyMsg"));
							}
						} catch (Exception e) {
							Log.e("AddBusinessActivity", e.toString());
						}
						// This runs even when the category request failed, so edit mode always
						// goes on to load the business. It comes after the categories so that
						// showCategory can find the business's category by id. A failed fillForm
						// leaves formLoaded false, so the next category load tries again.
						if (isEditMode && !formLoaded) {
							if (TextUtils.isEmpty(response))
								getBusinessDetail();
							else
								fillForm(response);
						}
					}
				}, "Getting categories...");
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("language_id", Config.getLanguageKey(this));
			jsonobj.put("pagenumber", "1");
		} catch (JSONException e) {
			Log.e("AddBusinessActivity", e.toString());
		}
		task.execute("getlanding_categories_subcategories", jsonobj.toString());
	}

	/**
	 * Loads the subcategories of the chosen category, ticking the chosen ones; open goes on to the
	 * subcategory screen.
	 */
	private void getSubcategories(final boolean open) {
		// The category id is captured when the request starts and becomes each subcategory's
		// parent id, even if the choice changes before the reply arrives.
		final String forCategory = categoryId;
		RestClientAsykTask task = new RestClientAsykTask(this,
				new RestClientAsykTask.OnRestComplete() {
					@Override
					public void onComplete(String result) {
						try {
							JSONObject jsonobj = new JSONObject(result);
							if (jsonobj.getString("replyCode").equalsIgnoreCase("success")) {
								// "3,7" gives the entries "3" and "7", and a subcategory is ticked
								// when its id string is one of them.
								List<String> chosen = Arrays.asList(subCategoryIds.split(","));
								ArrayList<SubCategories> list = new ArrayList<>();
								JSONArray array = jsonobj.getJSONArray("subcategories");
								for (int i = 0; i < array.length(); i++) {
									JSONObject category = array.getJSONObject(i).getJSONObject("Category");
									// The ids are parsed as integers; a reply with a non-numeric
									// id throws, so the list is left unchanged and the error is
									// only logged.
									list.add(new SubCategories(Integer.parseInt(category.getString("id")),
											Integer.parseInt(forCategory), 0, category.getString("category_en"),
											category.getString("category_ar"), chosen.contains(category.getString("id"))));
								}
								subcategories = list;
								showSubcategories();
								if (open)
									openSubcategories();
							} else {
								Config.showAlert(AddBusinessActivity.this, getString(R.string.error),
										jsonobj.getString("replyMsg"));
							}
						} catch (Exception e) {
							Log.e("AddBusinessActivity", e.toString());
						}
					}
				}, "Getting subcategories...");
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("language_id", Config.getLanguageKey(this));
			jsonobj.put("category_id", categoryId);
		} catch (JSONException e) {
			Log.e("AddBusinessActivity", e.toString());
		}
		task.execute("getbusiness_subcategories", jsonobj.toString());
	}

	/**
	 * Loads and stores the city list the address screen offers, then opens it.
	 */
	private void getCities() {
		RestClientAsykTask task = new RestClientAsykTask(this,
				new RestClientAsykTask.OnRestComplete() {
					@Override
					public void onComplete(String result) {
						try {
							JSONObject jsonobj = new JSONObject(result);
							if (jsonobj.getString("replyCode").equalsIgnoreCase("success")) {
								ArrayList<City> cities = new ArrayList<>();
								JSONArray array = jsonobj.getJSONArray("cities");
								for (int i = 0; i < array.length(); i++) {
									City city = new City();
									city.id = array.getJSONObject(i).getInt("id");
									city.name = array.getJSONObject(i).getString("name");
									city.namear = array.getJSONObject(i).optString("namear");
									cities.add(city);
								}
								// The cities are stored before the address screen opens, so later
								// taps skip this request.
								Config.setCities(AddBusinessActivity.this, cities);
								openAddresses();
							} else {
								Config.showAlert(AddBusinessActivity.this, getString(R.string.error),
										jsonobj.getString("replyMsg"));
							}
						} catch (Exception e) {
							Log.e("AddBusinessActivity", e.toString());
						}
					}
				}, "Getting cities...");
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("language_id", Config.getLanguageKey(this));
		} catch (JSONException e) {
			Log.e("AddBusinessActivity", e.toString());
		}
		task.execute("getsignupdata", jsonobj.toString());
	}

	private void getBusinessDetail() {
		RestClientAsykTask task = new RestClientAsykTask(this,
				new RestClientAsykTask.OnRestComplete() {
					@Override
					public void onComplete(String result) {
						fillForm(result);
					}
				}, "Getting business...");
		JSONObject jsonobj = new JSONObject();
		try {
			jsonobj.put("language_id", Config.getLanguageKey(this));
			jsonobj.put("business_id", businessId);
		} catch (JSONException e) {
			Log.e("AddBusinessActivity", e.toString());
		}
		task.execute("business_detail", jsonobj.toString());
	}

	/**
	 * Fills the form from a business_detail reply. Only the owner's own images are the gallery's;
	 * visitors' photos are not managed here.
	 */
	private void fillForm(String result) {
		try {
			JSONObject jsonobj = new JSONObject(result);
			if (!jsonobj.getString("replyCode").equalsIgnoreCase("success")) {
				Config.showAlert(this, getString(R.string.error), jsonobj.getString("replyMsg"));
				return;
			}
			// Only the first entry of business_detail_data is read.
			JSONObject data = jsonobj.getJSONArray("business_detail_data").getJSONObject(0);
			JSONObject business = data.getJSONObject("Business");
			edOwnerNameEn.setText(business.getString("business_name_en"));
			edOwnerNameAr.setText(business.getString("business_name_ar"));
			edOwnerShortDescEn.setText(business.getString("short_desc_en"));
			edOwnerShortDescAr.setText(business.getString("short_desc_ar"));
			edOwnerDescEn.setText(business.getString("description_en"));
			edOwnerDescAr.setText(business.getString("description_ar"));
			edOwnerEmail.setText(business.getString("email"));
			priceRange = business.getString("price_range");
			// The price is kept only when priceText gives it a label; otherwise it is cleared, so
			// an unknown value is neither shown nor sent back.
			if (!BusinessDetails.priceText(this, priceRange).isEmpty())
				txtOwnerPriceRange.setText(BusinessDetails.priceText(this, priceRange));
			else
				priceRange = "";
			// With optString, a missing category or subcategory field becomes "", so no category
			// is selected.
			categoryId = business.optString("category_id");
			subCategoryIds = business.optString("sub_category_ids");
			// Dropping the loaded list makes selectedSubcategoryIds return the business's raw ids
			// until the subcategories are loaded again.
			subcategories = null;

			dayslist = BusinessDetails.readHours(this, data.getJSONArray("BusinessHour"));

			addresses.clear();
			JSONArray addressArray = data.getJSONArray("BusinessAddress");
			for (int i = 0; i < addressArray.length(); i++) {
				JSONObject address = addressArray.getJSONObject(i);
				City city = new City();
				// Each address row becomes an Addresses entry whose Location holds the lat, lng
				// and address text, which addressesJson reads back on save.
				city.id = address.getInt("city_id");
				city.name = address.getString("city_name");
				city.namear = address.getString("city_namear");
				addresses.add(new Addresses(city, new Location(address.getDouble("lat"), address.getDouble("lng"),
						address.getString("address")), "", address.getString("mobileno"), address.getString("landline")));
			}

			// Loaded business data replaces everything in the form, including any deletions
			// already recorded.
			imageUris.clear();
			deletedImageIds.clear();
			String ownerId = business.getString("user_id");
			JSONArray images = data.getJSONArray("BusinessImage");
			for (int i = 0; i < images.length(); i++) {
				JSONObject image = images.getJSONObject(i);
				// Only images whose user_id matches the business's own user_id are shown in the
				// gallery.
				if (image.getString("user_id").equals(ownerId))
					imageUris.add(new ImageUris(image.getString("imagename"), image.getString("id")));
			}

			menus.clear();
			deletedMenuIds.clear();
			JSONArray menuArray = data.getJSONArray("BusinessMenu");
			for (int i = 0; i < menuArray.length(); i++) {
				JSONObject menu = menuArray.getJSONObject(i);
				menus.add(new BusinessMenu(menu.getString("menu_id"), menu.getString("user_id"),
						menu.getString("business_id"), menu.getString("menu_name"), menu.getString("menu_link"),
						menu.getString("menu_icon_url"), menu.getString("menu_created"), menu.getString("menu_modified")));
			}
			// Set before the views are redrawn; an exception in any of the parsing above leaves it
			// false.
			formLoaded = true;

			menuAdapter.notifyDataSetChanged();
			refreshImages(null);
			showCategory();
			showHours();
			showAddresses();
			LandingCategory.category category = selectedCategory();
			// The subcategories are loaded only to show the ticked names, and only when the
			// category has subcategories and some are chosen.
			if (category != null && !category.subcategory_count.equals("0") && !subCategoryIds.isEmpty())
				getSubcategories(false);
		} catch (Exception e) {
			Log.e("AddBusinessActivity", e.toString());
		}
	}

	private boolean isAllInputValid() {
		// The checks run in order and stop at the first failure, which gets its own alert.
		if (edOwnerNameEn.getText().toString().trim().isEmpty()) {
			Config.showAlert(this, getString(R.string.error), getString(R.string.owner_error_name_en));
			return false;
		}
		if (categoryId.isEmpty()) {
			Config.showAlert(this, getString(R.string.error), getString(R.string.owner_error_category));
			return false;
		}
		LandingCategory.category category = selectedCategory();
		// When the category has subcategories, at least one must be ticked.
		if (category != null && !category.subcategory_count.equals("0") && selectedSubcategoryIds().isEmpty()) {
			Config.showAlert(this, getString(R.string.Waring), getString(R.string.error_select_onesub));
			return false;
		}
		if (addresses.isEmpty()) {
			Config.showAlert(this, getString(R.string.error), getString(R.string.owner_error_address));
			return false;
		}
		return true;
	}

	/**
	 * [{day, shift1from, shift1to, shift2from, shift2to, isopen "1"/"0"}], Sunday first.
	 */
	private String hoursJson() throws JSONException {
		JSONArray array = new JSONArray();
		// The index pairs each day with its key, so dayslist must have no more entries than
		// DAY_KEYS.
		for (int i = 0; i < dayslist.size(); i++) {
			Days day = dayslist.get(i);
			array.put(new JSONObject().put("day", BusinessDetails.DAY_KEYS[i])
					.put("shift1from", day.shift1from).put("shift1to", day.shift1to)
					.put("shift2from", day.shif2from).put("shift2to", day.shif2to)
					.put("isopen", day.isopen ? "1" : "0"));
		}
		return array.toString();
	}

	/**
	 * [{city_id, address, lat, lng, mobileno, landline}]; lat and lng are numbers, 0 when the
	 * address has no location.
	 */
	private String addressesJson() throws JSONException {
		JSONArray array = new JSONArray();
		for (Addresses address : addresses) {
			Location location = address.location;
			// A missing city is sent as an empty city_id, and a missing location sends the
			// address's own text with lat and lng of 0.
			array.put(new JSONObject().put("city_id", address.city == null ? "" : String.valueOf(address.city.id))
					.put("address", location == null ? address.address : location.address)
					.put("lat", location == null ? 0 : location.lat)
					.put("lng", location == null ? 0 : location.longi)
					.put("mobileno", address.mobileno).put("landline", address.landline));
		}
		return array.toString();
	}

	private void saveBusiness() {
		// Without a connection nothing is built or sent, and the form keeps all of its state.
		if (!Utils.isOnline(this)) {
			Utils.showInternetErrorOKAlertDialog(this);
			return;
		}
		// A LinkedHashMap keeps the fields in the order they are put, which is the order the parts
		// are added to the request.
		final Map<String, String> fields = new LinkedHashMap<>();
		final ArrayList<File> businessImages = new ArrayList<>(), menuImages = new ArrayList<>();
		try {
			fields.put("language_id", Config.getLanguageKey(this));
			fields.put("business_id", businessId);
			fields.put("business_name_en", edOwnerNameEn.getText().toString().trim());
			fields.put("business_name_ar", edOwnerNameAr.getText().toString().trim());
			fields.put("short_desc_en", edOwnerShortDescEn.getText().toString().trim());
			fields.put("short_desc_ar", edOwnerShortDescAr.getText().toString().trim());
			fields.put("description_en", edOwnerDescEn.getText().toString().trim());
			fields.put("description_ar", edOwnerDescAr.getText().toString().trim());
			fields.put("email", edOwnerEmail.getText().toString().trim());
			fields.put("price_range", priceRange);
			fields.put("category_id", categoryId);
			fields.put("sub_category_ids", selectedSubcategoryIds());
			fields.put("hours", hoursJson());
			fields.put("addresses", addressesJson());
			fields.put("deleted_image_ids", TextUtils.join(",", deletedImageIds));
			fields.put("deleted_menu_ids", TextUtils.join(",", deletedMenuIds));
		} catch (JSONException e) {
			Log.e("AddBusinessActivity", e.toString());
			return;
		}
		// Only images picked here (empty id) are uploaded; existing ones stay on the server unless
		// their ids are in deleted_image_ids.
		for (ImageUris image : imageUris) {
			if (!isPlaceholder(image) && image.id.isEmpty())
				businessImages.add(new File(Uri.parse(image.imageUri).getPath()));
		}
		for (BusinessMenu menu : menus) {
			// Likewise, only menus added here upload their images, read from the file URI that
			// copyPickedImage stored in menu_icon_url.
			if (menu.menu_id.isEmpty())
				menuImages.add(new File(Uri.parse(menu.menu_icon_url).getPath()));
		}

		// The upload runs off the main thread behind a progress dialog that the user cannot
		// dismiss until the reply arrives.
		new AsyncTask<Void, Void, String>() {

			private CustomProgressDialog uploadingdialog;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				uploadingdialog = new CustomProgressDialog(AddBusinessActivity.this,
						getResources().getString(R.string.please_wait_));
				uploadingdialog.setCanceledOnTouchOutside(false);
				uploadingdialog.setCancelable(false);
				uploadingdialog.show();
			}

			@Override
			protected String doInBackground(Void... params) {
				try {
					Charset chars = Charset.forName("UTF-8");
					HttpParams httpParameters = new BasicHttpParams();
					HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
					DefaultHttpClient mHttpClient = new DefaultHttpClient(httpParameters);
					HttpPost httppost = new HttpPost(
							Config.getServerHost(AddBusinessActivity.this, "https://api.example") + "/mobile/add_business");
					// The stored token goes in a "token" header rather than in a form field.
					httppost.addHeader("token", Config.getToken(AddBusinessActivity.this));
					MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					for (Map.Entry<String, String> field : fields.entrySet()) {
						entity.addPart(field.getKey(), new StringBody(field.getValue(), chars));
					}
					for (File file : businessImages) {
						entity.addPart("business_images[]", new FileBody(file, file.getName(), "image/jpeg", "utf-16"));
					}
					for (File file : menuImages) {
						entity.addPart("menu_images[]", new FileBody(file, file.getName(), "image/jpeg", "utf-16"));
					}
					httppost.setEntity(entity);
					HttpResponse httpResponse = mHttpClient.execute(httppost);
					// The reply body is returned as text; any exception returns null instead.
					String responseString = EntityUtils.toString(httpResponse.getEntity());
					Log.v("AddBusinessActivity", responseString);
					return responseString;
				} catch (Exception e) {
					Log.e("AddBusinessActivity", e.toString());
					return null;
				}
			}

			@Override
			protected void onPostExecute(String result) {
				if (uploadingdialog != null)
					uploadingdialog.dismiss();
				try {
					// A null result (failed upload) or a reply that is not JSON throws here and
					// shows the server error dialog.
					JSONObject jsonobj = new JSONObject(result);
					if (jsonobj.getString("replyCode").equalsIgnoreCase("success")) {
						// The id the server returns is stored, so that later edit mode loads and
						// saves this business.
						Config.setBusinessid(AddBusinessActivity.this, jsonobj.getString("business_id"));
						Toast.makeText(AddBusinessActivity.this, jsonobj.getString("replyMsg"), Toast.LENGTH_LONG).show();
						if (isEditMode) {
							finish();
						} else {
							Intent i = new Intent(AddBusinessActivity.this, BusinessDetails.class);
							// After creating a business, the task is cleared so BusinessDetails
							// becomes the only screen, and back does not return to this form.
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(i);
							finish();
						}
					} else {
						Config.showAlert(AddBusinessActivity.this, getString(R.string.error),
								jsonobj.getString("replyMsg"));
					}
				} catch (Exception e) {
					Log.e("AddBusinessActivity", e.toString());
					Utils.showServerErrorOKAlertDialog(AddBusinessActivity.this, null);
				}
			}
		}.execute();
	}
}
