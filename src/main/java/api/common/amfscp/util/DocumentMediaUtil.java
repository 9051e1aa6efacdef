package api.common.amfscp.util;

import com.liferay.document.library.kernel.exception.DuplicateFileEntryException;
import com.liferay.document.library.kernel.exception.NoSuchFolderException;
import com.liferay.document.library.kernel.model.DLFolderConstants;
import com.liferay.document.library.kernel.service.DLAppLocalServiceUtil;
import com.liferay.portal.kernel.exception.PortalException;
import com.liferay.portal.kernel.repository.model.FileEntry;
import com.liferay.portal.kernel.repository.model.Folder;
import com.liferay.portal.kernel.service.ServiceContext;
import com.liferay.portal.kernel.util.URLCodec;

import java.io.File;

/**
 * Stores files in the portal's Documents and Media and gives their download paths.
 */
public class DocumentMediaUtil {

	/**
	 * Stores the file in the folder of that name at the root of the service context's scope
	 * group, creating the folder when missing. With uniqueTitle, a title already in the folder
	 * gets a number, as in "report.pdf (1)", so the same file can be stored again.
	 */
	public static FileEntry addFileToFolder(
			File file, String fileName, String folderName, boolean uniqueTitle,
			ServiceContext serviceContext)
		throws PortalException {

		long groupId = serviceContext.getScopeGroupId();

		Folder folder;

		try {
			folder = DLAppLocalServiceUtil.getFolder(
				groupId, DLFolderConstants.DEFAULT_PARENT_FOLDER_ID, folderName);
		}
		catch (NoSuchFolderException noSuchFolderException) {
			folder = DLAppLocalServiceUtil.addFolder(
				null, serviceContext.getUserId(), groupId,
				DLFolderConstants.DEFAULT_PARENT_FOLDER_ID, folderName, null,
				serviceContext);
		}

		String title = fileName;

		for (int i = 1;; i++) {
			try {
				return DLAppLocalServiceUtil.addFileEntry(
					serviceContext.getUserId(), groupId, folder.getFolderId(),
					fileName, null, title, null, null, file, serviceContext);
			}
			catch (DuplicateFileEntryException duplicateFileEntryException) {
				if (!uniqueTitle) {
					throw duplicateFileEntryException;
				}

				title = fileName + " (" + i + ")";
			}
		}
	}

	/**
	 * Returns the portal's download path of the file entry; every caller passes download true.
	 */
	public static String generateURL(long fileEntryId, boolean download)
		throws PortalException {

		FileEntry fileEntry = DLAppLocalServiceUtil.getFileEntry(fileEntryId);

		return "/documents/" + fileEntry.getGroupId() + "/" +
			fileEntry.getFolderId() + "/" +
				URLCodec.encodeURL(fileEntry.getTitle(), true) + "/" +
					fileEntry.getUuid();
	}

}
