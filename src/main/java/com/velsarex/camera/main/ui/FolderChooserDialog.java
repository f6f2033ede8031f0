package com.velsarex.camera.main.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.base.common.toast.ToastUtil;
import com.velsarex.camera.R;
import com.velsarex.camera.main.util.CameraUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Dialog that browses folders and keeps the chosen one in selectedPath; OK is accepted only for a
 * writable folder.
 */
public class FolderChooserDialog extends DialogFragment
{
	private ListView folderList;
	private AlertDialog folderDialog;
	File currentFolder;
	String selectedPath;

	/**
	 * Entries sort by type (parent, then DCIM shortcut, then subfolders) and then by name,
	 * ignoring case.
	 */
	static final class FolderEntry implements Comparable
	{
		final File file;
		private final String label;
		// sort order: 0 = parent folder, 1 = DCIM shortcut, 2 = subfolder
		private final int type;
		FolderEntry(File file, String label, int type)
		{
			this.file = file;
			this.label = label;
			this.type = type;
		}

		public String toString()
		{
			if( label != null )
				return label;
			return file.getName();
		}
		
		public boolean equals(Object o)
		{
			if( !(o instanceof FolderEntry) )
				return false;
			FolderEntry that = (FolderEntry)o;
			if( this.type != that.type )
				return false;
			// Names compare lowercased with Locale.US, so "Photos" and "photos" of the same type
			// are equal; hashCode uses the same lowercased name, so equal entries hash alike.
			return this.file.getName().toLowerCase(Locale.US).equals(that.file.getName().toLowerCase(Locale.US));
		}

		@Override
		public int compareTo(Object another)
		{
			// Raw Comparable: comparing with anything other than a FolderEntry throws
			// ClassCastException.
			FolderEntry that = (FolderEntry)another;
			if( this.type < that.type )
				return -1;
			else if( this.type > that.type )
				return 1;
			return this.file.getName().toLowerCase(Locale.US).compareTo(that.file.getName().toLowerCase(Locale.US));
		}

		public int hashCode()
		{
			return file.getName().toLowerCase(Locale.US).hashCode();
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		{
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
			String folder_name = sharedPreferences.getString("preference_save_location", "Wow Camera");
			File file = CameraUtil.getSaveFolder(folder_name);
			folderList = new ListView(getActivity());
			folderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					FolderEntry folderEntry = (FolderEntry) parent.getItemAtPosition(position);
					File file = folderEntry.file;
					FolderChooserDialog.this.showFolder(file);
				}
			});
			// Builder listeners are null; the real handlers are attached in onShow, because a
			// builder listener would close the dialog on every click, even when the folder is
			// rejected.
			folderDialog = new AlertDialog.Builder(getActivity()).setView(
					folderList).setPositiveButton(android.R.string.ok, null).setNeutralButton(R.string.new_folder,
					null).setNegativeButton(android.R.string.cancel, null).create();

			folderDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					// Buttons exist only once the dialog is shown; any failure while wiring them
					// is swallowed and leaves the default buttons.
					try {
						Button positive = folderDialog.getButton(Dialog.BUTTON_POSITIVE);
						positive.setTextColor(FolderChooserDialog.this.getResources().getColor(R.color.settings_title));

						positive.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (confirmSelection()) {
									folderDialog.dismiss();
								}
							}
						});

						Button neutral = folderDialog.getButton(Dialog.BUTTON_NEUTRAL);
						neutral.setTextColor(FolderChooserDialog.this.getResources().getColor(R.color.settings_title));

						neutral.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// A new folder can only be made inside a writable current folder;
								// with no current folder the button does nothing.
								boolean writeable = false;
								if (currentFolder != null) {
									writeable = isCurrentFolderWritable();
								}
								if (currentFolder != null && writeable) {
									final EditText editText = new EditText(getActivity());
									editText.setSingleLine();
									InputFilter filter = new FileNameFilter();
									InputFilter[] filters = new InputFilter[1];
									filters[0] = filter;
									editText.setFilters(filters);
									final AlertDialog dialog =
											new AlertDialog.Builder(getActivity()).setTitle(R.string.enter_new_folder)
												.setView(editText)
												.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
												// An empty name closes the prompt without creating
												// anything.
												if (editText.getText().length() == 0)
												{
													return;
												}
												
												try {
													// The filter does not block the separator, so a name
													// like "a/b" makes nested folders through mkdirs.
													String newFolder = currentFolder.getAbsolutePath() + File.separator + editText.getText().toString();
													File file = new File(newFolder);
													if (file.exists()) {
														try {
															ToastUtil.makeText(getActivity(), R.string.folder_exists, Toast.LENGTH_SHORT).show();
														} catch (Exception e) {
														}
													} else {
														if (file.mkdirs()) {
															showFolder(currentFolder);
														} else {
															try {
																ToastUtil.makeText(getActivity(), R.string.failed_create_folder, Toast.LENGTH_SHORT).show();
															} catch (Exception e) {
															}
														}
													}
												} catch (Exception e) {
													try {
														ToastUtil.makeText(getActivity(), R.string.failed_create_folder, Toast.LENGTH_SHORT).show();
													} catch (Exception e1) {

													}
												}
											}
										}).setNegativeButton(android.R.string.cancel, null).create();
									try {
										dialog.show();
									} catch (Exception e) {
									}
								} else if (currentFolder != null) {
									int writeFolderStrId;
									// API 19 and up get a different message text.
									if (Build.VERSION.SDK_INT >= 19) {
										writeFolderStrId = R.string.cant_write_folder_above_19;
									} else {
										writeFolderStrId = R.string.cant_write_folder;
									}
									try {
										ToastUtil.makeText(getActivity(), writeFolderStrId, Toast.LENGTH_SHORT).show();
									} catch (Exception e) {
									}
								}
							}
						});

						Button negative = folderDialog.getButton(Dialog.BUTTON_NEGATIVE);
						negative.setTextColor(FolderChooserDialog.this.getResources().
								getColor(R.color.settings_title));
					} catch (Exception e) {
					}
				}
			});
			// Create the saved folder first so it can be listed and checked for writability; a
			// failed mkdirs is ignored here.
			if (!file.exists()) {
				file.mkdirs();
			}
			showFolder(file);
			// Fallback order is saved folder, then DCIM even if unwritable, then root; root is
			// used only when DCIM came back null, since showFolder sets currentFolder for any
			// non-null file.
			boolean writeable = isCurrentFolderWritable();
			if (!writeable) {
				file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				showFolder(file);
				if (currentFolder == null) {
					file = new File("/");
					showFolder(file);
				}
			}
		}
		return folderDialog;
	}
	
	/**
	 * Lists the parent, the DCIM shortcut and subfolders of the given folder and makes it current;
	 * a null folder changes nothing.
	 */
	final void showFolder(File file)
	{
		if( file == null )
		{
			return;
		}

		File [] subfolders = null;
		try {
			subfolders = file.listFiles();
		}
		catch (Exception e)
		{
		}

		List<FolderEntry> listItems = new ArrayList<>();
		if( file.getParentFile() != null )
		{
			FolderEntry parent = new FolderEntry(file.getParentFile(), getResources().getString(R.string.parent_folder), 0);
			listItems.add(parent);
		}
		File sdcard = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
		// No DCIM shortcut inside DCIM itself, nor in its direct children, where the parent entry
		// already leads there.
		if( !sdcard.equals(file) && !sdcard.equals( file.getParentFile() ) )
		{
			FolderEntry parent = new FolderEntry(sdcard, null, 1);
			listItems.add(parent);
		}
		// listFiles gives null for an unreadable path, leaving only the parent and DCIM entries.
		if( subfolders != null )
		{
			for(File subfolder : subfolders)
			{
				if( subfolder.isDirectory() )
				{
					FolderEntry child = new FolderEntry(subfolder, null, 2);
					listItems.add(child);
				}
			}
		}

		Collections.sort(listItems);

		ArrayAdapter<FolderEntry> adapter = new ArrayAdapter<>(getActivity(), R.layout.save_folder_layout, listItems);
		folderList.setAdapter(adapter);
		folderList.setDivider(null);
		folderList.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		folderList.setVerticalScrollBarEnabled(false);

		// Set even when listing failed, so the title always shows the last folder asked for.
		currentFolder = file;
		folderDialog.setTitle(currentFolder.getAbsolutePath());
	}

	// Rejects input containing characters that are not allowed in folder names
	static final class FileNameFilter implements InputFilter
	{
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			for(int i=start;i<end;i++)
			{
				// These characters are rejected: returning "" drops the whole inserted text, so
				// pasting "a:b" inserts nothing, while null keeps the input.
				String validCharacters = "|\\?*<\":>";
				if( validCharacters.indexOf( source.charAt(i) ) != -1 )
					return "";
			}
			return null;
		}
	}

	/**
	 * Any exception from canWrite counts as not writable.
	 */
	private boolean isCurrentFolderWritable() {
		try {
			return currentFolder != null && currentFolder.canWrite();
		} catch (Exception e1) {

		}
		return false;
	}
	
	private boolean confirmSelection()
	{
		if( currentFolder == null )
			return false;
		if( isCurrentFolderWritable() )
		{
			// folders directly inside the base folder are stored by name only
			File generalFolder = CameraUtil.getBaseFolder();
			String relative_path = currentFolder.getAbsolutePath();
			if( currentFolder.getParentFile() != null && currentFolder.getParentFile().equals(generalFolder) )
			{
				relative_path = currentFolder.getName();
			}
			selectedPath = relative_path;
			return true;
		}
		int writeFolderStrId;
		if( Build.VERSION.SDK_INT >= 19 )
		{
			writeFolderStrId = R.string.cant_write_folder_above_19;
		}
		else
		{
			writeFolderStrId = R.string.cant_write_folder;
		}
		try {
			ToastUtil.makeText(getActivity(), writeFolderStrId, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Relist on resume to pick up folders changed elsewhere; a null currentFolder is ignored.
		showFolder(currentFolder);
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}
}
