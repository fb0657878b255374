/*
 * Turns Uris picked through the Android file chooser into filesystem paths and moves local files
 * into a named subfolder of the public Downloads directory. chooseFile launches ACTION_GET_CONTENT
 * with request code 12000 and registers a result callback. That callback passes each returned Uri
 * through getRealPathFromUri, which looks for the provider's _data path by authority and scheme.
 * When no path comes back, saveFile copies the content into the app cache instead, using
 * getFileName, getDocumentCacheDir, generateFileName and saveFileFromUri in that order.
 * saveFileToLocal validates its options, then renames or copies the source and reports through
 * fail/success followed by complete. The two ByJs functions adapt JSON option objects to these
 * typed entry points.
 */
package uts.sdk.modules.ikeFileUtil

import android.app.Activity
import android.content.ClipData
import android.content.ContentUris
import android.content.Context
import android.content.CursorLoader
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns

import io.dcloud.uts.Date
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.console
import io.dcloud.uts.split
import io.dcloud.uts.toLowerCase
import io.dcloud.uts.toString

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

// 获取文件的路径
val getDataColumn: (context: Context?, uri: Uri?, selection: String?, selectionArgs: Array<String>?) -> String? = { context: Context?, uri: Uri?, selection: String?, selectionArgs: Array<String>? ->
	var cursor: Cursor? = null
	val column = "_data"
	try {
		val projection = arrayOf(column)
		// A null uri throws here and the catch turns that into null, and a null context also ends
		// in null because no cursor is produced.
		cursor = context?.contentResolver?.query(uri!!, projection, selection, selectionArgs, null)
		if (cursor != null && cursor.moveToFirst()) {
			val index = cursor.getColumnIndexOrThrow(column)
			// This branch value becomes the lambda's result, and the finally only closes the
			// cursor. A provider without a _data column makes getColumnIndexOrThrow throw, which
			// also yields null.
			cursor.getString(index)
		} else {
			null
		}
	} catch (ex: Exception) {
		console.log(ex)
		null
	} finally {
		cursor?.close()
	}
}

// 辅助方法：检查URI是否来自外部存储文档提供者
val isExternalStorageDocument: (uri: Uri) -> Boolean = { uri: Uri ->
	"com.android.externalstorage.documents" == uri.authority
}

// 辅助方法：检查URI是否来自下载文档提供者
val isDownloadsDocument: (uri: Uri) -> Boolean = { uri: Uri ->
	"com.android.providers.downloads.documents" == uri.authority
}

// 辅助方法：检查URI是否来自媒体文档提供者
val isMediaDocument: (uri: Uri) -> Boolean = { uri: Uri ->
	"com.android.providers.media.documents" == uri.authority
}

val DOCUMENTS_DIR: String = "documents"
val getName: (path: String?) -> String? = { path: String? ->
	path?.substring(path.lastIndexOf("/") + 1)
}

// 创建缓存目录
val getDocumentCacheDir: (context: Context) -> File = { context: Context ->
	val file = File(context.cacheDir, DOCUMENTS_DIR)
	if (!file.exists()) {
		console.log("Uri2PathUtil", "创建DocumentCacheDir：" + file.absolutePath)
		file.mkdirs()
	}
	file
}

/**
 * 用于生成文件，如果文件名有重复，会做默认的重命名操作
 *
 * @param fileName 文件名称
 * @param dir      父目录
 * @return 新建的文件，失败时为 null
 */
val generateFileName: (fileName: String?, dir: File) -> File? = fn@{ fileName: String?, dir: File ->
	if(fileName == null) return@fn null;
	// Keeps only the last path component, so "a/b.txt" becomes "b.txt" before it is joined with
	// dir.
	var fileName = File(fileName).name;
	var file = File(dir, fileName)
	if (file.exists()) {
		// 若在该目录下已经有同名文件，则在名称后追加序号
		val splitIndex = fileName.lastIndexOf(".")
		val prefix: String
		val suffix: String
		// Requiring an index above 0 keeps a leading-dot name such as ".env" whole, giving
		// ".env(1)", while "a.pdf" gives "a(1).pdf", then "a(2).pdf".
		if (splitIndex > 0) {
			prefix = fileName.substring(0, splitIndex)
			suffix = fileName.substring(splitIndex)
		} else {
			prefix = fileName
			suffix = ""
		}
		var index = 0;
		while (file.exists()) {
			index++
			fileName = prefix + "(" + index + ")" + suffix
			file = File(dir, fileName)
		}
	}
	try {
		// Rejects any name whose canonical location is not strictly inside dir, for example "..",
		// which resolves to dir's parent.
		if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
			return@fn null
		}
		// Creating the empty file reserves the name; createNewFile returns false if the name was
		// taken after the existence loop, and the result is then null.
		if (!file.createNewFile()) {
			return@fn null
		}
	} catch (e: IOException) {
		return@fn null
	}
	file
}

/**
 * The result is the cached copy's absolute path, or null when no name is found, no target could be
 * created, or the copy reports failure.
 */
val saveFile: (context: Context, uri: Uri) -> String? = { context: Context, uri: Uri ->
	var path: String? = null;
	// 第一步，把文件复制到临时目录
	val fileName = getFileName(context, uri)
	val cache = getDocumentCacheDir(context)
	val target = generateFileName(fileName, cache)
	if (target != null) {
		path = target.absolutePath
		if (!saveFileFromUri(context, uri, path!!)) path = null
	}
	console.log("生成文件", path)
	path
}

val saveFileFromUri: (context: Context?, uri: Uri, path: String) -> Boolean = { context: Context?, uri: Uri, path: String ->
	try {
		val file = File(path)
		// With no context or no stream, the output file is still opened, and the result is false
		// through the final check below.
		val inputStream: InputStream? = context?.getContentResolver()?.openInputStream(uri)
		val fos = FileOutputStream(file)
		// Copies in 4 KiB chunks until read signals end of stream with -1.
		val buffer = ByteArray(4 * 1024)
		if (inputStream != null) {
			var bytesRead = inputStream.read(buffer)
			while (bytesRead != -1) {
				fos.write(buffer, 0, bytesRead)
				bytesRead = inputStream.read(buffer)
			}
			inputStream.close()
		}
		fos.flush()
		fos.close()
		inputStream != null
	} catch (e: Exception) {
		console.log("Save File", e)
		false
	}

}

// 如果是 DocumentProvider 类型的 Uri，则解析出文件名或 docId，通过 ContentResolver 查找路径；

val getRealPathFromUri_AboveApi19: (context: Context, uri: Uri) -> String? = fn@{ context: Context, uri: Uri ->
	var path: String? = null

	// DocumentProvider
	if (DocumentsContract.isDocumentUri(context, uri)) {

		// ExternalStorageProvider
		if (isExternalStorageDocument(uri)) {
			// External-storage ids look like "primary:Download/a.pdf"; split gives the volume
			// "primary" and the relative path "Download/a.pdf".
			val docId: String = DocumentsContract.getDocumentId(uri)
			val split: UTSArray<String> = docId.split(":")
			val type: String = split[0]

			if ("primary" == type.toLowerCase()) {
				// The primary volume maps to the external storage root plus the relative part;
				// other volumes fall through to the cache copy.
				path = Environment.getExternalStorageDirectory().absolutePath + "/" + split[1]
				return@fn path
			}
			path = saveFile(context, uri)
			return@fn path
		}
		// DownloadsProvider
		else if (isDownloadsDocument(uri)) {
			val id: String = DocumentsContract.getDocumentId(uri)
			val contentUris: Array<String> = (arrayOf(
				"content://downloads/public_downloads",
				"content://downloads/my_downloads"))
			for (contentUriPrefix in contentUris) {
				try {
					// A non-numeric id makes toLong throw; the catch moves on to the next prefix,
					// and after both prefixes the content is copied.
					val contentUri: Uri = ContentUris.withAppendedId(Uri.parse(contentUriPrefix), id.toLong())
					path = getDataColumn(context, contentUri, null, null)
					// An empty path counts as not found, the same as null.
					if (path != null && path != "") {
						return@fn path
					}
				} catch (e: Exception) {

				}
			}
			path = saveFile(context, uri)
			return@fn path
		}
		// MediaProvider
		else if (isMediaDocument(uri)) {
			// Media ids look like "image:42": the type picks the collection and "42" becomes the
			// _id selection argument, and unknown types use the Files collection.
			val docId: String = DocumentsContract.getDocumentId(uri)
			val split: UTSArray<String> = docId.split(":")
			val type: String = split[0]
			var contentUri: Uri? = null
			if ("image" == type) {
				contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			} else if ("video" == type) {
				contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			} else if ("audio" == type) {
				contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			} else {
				contentUri = MediaStore.Files.getContentUri("external")
			}

			val selection = "_id=?"
			val selectionArgs = arrayOf(split[1])
			path = getDataColumn(context, contentUri, selection, selectionArgs)
			console.log("123", path)
			if (path != null && path.length != 0) {
				return@fn path
			}
			path = saveFile(context, uri)
			return@fn path
		}
	}
	// MediaStore (and general)
	else if ("content" == uri.scheme.toLowerCase()) {
		// Plain content Uris, not from a document provider, are queried directly for _data before
		// falling back to a cache copy.
		path = getDataColumn(context, uri, null, null);
		if (path != null && path.length != 0) {
			return@fn path
		}
		path = saveFile(context, uri)
		return@fn path
	}
	// File
	else if ("file" == uri.scheme.toLowerCase()) {
		// file Uris already carry the path; any other scheme reaches the end and returns null.
		path = uri.path
		return@fn path
	}

	path
}

// 通过 CursorLoader 根据 Uri 获取绝对路径

val getRealPathFromUri_Api11To18: (context: Context, contentUri: Uri) -> String? = { context: Context, contentUri: Uri ->
	val proj: Array<String> = (arrayOf(MediaStore.Images.Media.DATA));
	val loader = CursorLoader(context, contentUri, proj, null, null, null)
	val cursor: Cursor = loader.loadInBackground()
	cursor.moveToFirst()
	val column_index = cursor.getColumnIndex(proj[0])
	val result = cursor.getString(column_index)
	cursor.close()
	result
}

// 计算 api < 11 时的真实路径；

val getRealPathFromUri_BelowApi11: (context: Context, contentUri: Uri) -> String? = { context: Context, contentUri: Uri ->
	val proj = arrayOf(MediaStore.Images.Media.DATA)
	val cursor = context.contentResolver.query(contentUri, proj, null, null, null)
	cursor?.let {
		// Only the first row is read; an empty result or a null cursor yields null.
		if (cursor.moveToFirst()) {
			val columnIndex = cursor.getColumnIndex(proj[0])
			val result = cursor.getString(columnIndex)
			cursor.close()
			result
		} else null
	}
}

/**
 * Every Uri is routed to the document-aware resolver, with no API-level check.
 */
val getRealPathFromUri: (context: Context, contentUri: Uri) -> String? = { context: Context, contentUri: Uri ->
	getRealPathFromUri_AboveApi19(context, contentUri)
}
/**
 * Each failure path calls fail and then complete with the same message and returns; success calls
 * success and then complete with the final target path.
 */
val saveFileToLocal: (option: SaveFileToLocalOptions) -> Unit = s@{ option: SaveFileToLocalOptions ->
	console.log("目标文件地址", option.fromFilePath)
	try {
		// 源文件路径不能为空
		if (option.fromFilePath.length == 0) {
			console.log("源文件路径不能为空")
			if (option.fail != null) {
				option.fail!!("源文件路径不能为空")
			}
			option.complete?.invoke("源文件路径不能为空")
			return@s
		}

		// 目标文件目录不能为空
		// 将在Download目录下创建以下目录
		if (option.toFileDirName!!.length == 0) {
			console.log("目标文件目录不能为空")
			if (option.fail != null) {
				option.fail!!("目标文件目录不能为空")
			}
			option.complete?.invoke("目标文件目录不能为空")
			return@s
		}

		// 目标文件名不能为空
		if (option.fileName!!.length == 0) {
			console.log("目标文件名不能为空")
			if (option.fail != null) {
				option.fail!!("目标文件名不能为空")
			}
			option.complete?.invoke("目标文件名不能为空")
			return@s
		}

		// 源文件路径
		val sourceFile = File(option.fromFilePath)

		//如果原始文件不存在，则返回错误
		if (!sourceFile.exists()) {
			console.log("源文件不存在", option.fromFilePath)
			if (option.fail != null) {
				option.fail!!("源文件不存在")
			}
			option.complete?.invoke("源文件不存在")
			return@s
		}

		// 目标文件夹路径及子文件夹路径
		var targetFilePath =
			Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + option.toFileDirName + "/" + option.fileName
		var targetFile = File(targetFilePath)
		// 如果目标文件所在的目录不存在，则创建该目录和所有父目录
		if (!targetFile.parentFile.exists()) {
			targetFile.parentFile.mkdirs()
		}
		// 如果目标文件已存在，则对其进行重命名
		if (targetFile.exists()) {
			// substringBeforeLast returns the whole name when there is no dot, so the extension is
			// then empty; "a.pdf" becomes "a_<millis>.pdf".
			val fileNamePart = option.fileName.substringBeforeLast(".")
			val fileExt = option.fileName.substring(fileNamePart.length)
			targetFilePath =
				Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).absolutePath + "/" + option.toFileDirName + "/" + fileNamePart + "_" + Date().getTime()
					.toString(10) + fileExt
			targetFile = File(targetFilePath)
			console.log("目标文件已存在，更换新名称为：" + targetFilePath);
		}

		// 使用File的renameTo方法移动文件；不在同一存储卷时，复制后删除源文件
		if (sourceFile.renameTo(targetFile) || sourceFile.copyTo(targetFile).exists() && sourceFile.delete()) {
			console.log("文件移动成功", targetFilePath)

			//更新系统图库，使保存的图片可以实时显示
			var intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
			intent.setData(Uri.parse("file://" + targetFile.absolutePath))
			UTSAndroid.getAppContext()!!.sendBroadcast(intent)

			option.success?.invoke(targetFilePath)
			option.complete?.invoke(targetFilePath)
		} else {
			console.log("文件移动失败")
			if (option.fail != null) {
				option.fail!!("文件移动失败")
			}
			option.complete?.invoke("文件移动失败")
		}

	} catch (e: IOException) {
		e.printStackTrace()
		if (option.fail != null) {
			option.fail!!(e.toString())
		}
		option.complete?.invoke(e.toString())
	}
}
// chooseFile 上次注册的回调，再次选择时先移除
var chooseFileCallback: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)? = null
val chooseFile: (option: ChooseFileOptions) -> Unit = s@{ option: ChooseFileOptions ->
	console.log("选择文件的类型：", option.mime_types);
	try {
		var intent = Intent(Intent.ACTION_GET_CONTENT); //选择任意内容
		intent.setType("*/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.putExtra(Intent.EXTRA_MIME_TYPES, option.mime_types.toTypedArray());
		//定义activitycallback
		val callback = fun(requestCode: Int, resultCode: Int, data: Intent?) {
			// 必须定义对应请求码的回调
			if (requestCode == 12000 && resultCode == Activity.RESULT_OK) {
				// A single pick arrives in data.data and multiple picks in clipData; data.data is
				// checked first, so clipData is ignored when both are set.
				var paths: UTSArray<String> = UTSArray<String>();
				if (data?.data != null) {
					var real_path: String? = getRealPathFromUri(UTSAndroid.getAppContext()!!, data.data!!);
					// 无法读取文件时输出提示
					if (real_path != null) {
						paths.push(real_path);
					} else {
						console.log("无法读取该文件");
					}
				} else if (data?.clipData != null) {
					var clipData: ClipData = data.clipData!!;
					// The range is empty when the count is zero, and items that resolve to null
					// are skipped.
					for (i in 0..clipData.getItemCount() - 1) {
						val item: ClipData.Item = clipData.getItemAt(i);
						var real_path: String? = getRealPathFromUri(UTSAndroid.getAppContext()!!, item.uri);
						if (real_path != null) {
							paths.push(real_path);
						}
					}
				}
				console.log("选择的文件路径", paths);
				option.success?.invoke(paths);
				option.complete?.invoke(paths);
			} else if (requestCode == 12000) {
				option.fail?.invoke("取消选择文件");
				option.complete?.invoke("取消选择文件");
			}
		}
		// The previous registration is removed first, so one result never reaches callbacks from
		// earlier chooseFile calls.
		chooseFileCallback?.let { UTSAndroid.offAppActivityResult(it) }
		chooseFileCallback = callback
		UTSAndroid.onAppActivityResult(callback)
		UTSAndroid.getUniActivity()!!
			.startActivityForResult(
				intent,
				12000);
	} catch (error: Exception) {
		if (option.fail != null) {
			option.fail!!(error.toString())
		}
		option.complete?.invoke(error.toString())
	}
}
/**
 * With no MIME type from the resolver, the name comes from the _data path or the tail of the Uri
 * string; otherwise it is the DISPLAY_NAME of the first row of a query.
 */
fun getFileName(context: Context, uri: Uri): String? {
	if (context?.contentResolver?.getType(uri) == null) {
		var path: String? = getDataColumn(context, uri, null, null)
		if (path == null) {
			return getName(uri.toString())
		} else {
			var file: File = File(path)
			return file.name
		}
	} else {
		// A null cursor from the query returns null instead of a name.
		val returnCursor: Cursor = context?.contentResolver?.query(uri, null, null, null, null) ?: return null
		val nameIndex: Int = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
		returnCursor.moveToFirst()
		val name: String? = returnCursor.getString(nameIndex)
		returnCursor.close()
		return name
	}
}

//===========异步函数部分==========

fun saveFileToLocalByJs(params: SaveFileToLocalOptionsJSONObject){
	// Each typed callback forwards to the matching JSON callback only when that callback is set.
	saveFileToLocal(
		SaveFileToLocalOptions(
			params.fromFilePath,
			params.toFileDirName,
			params.fileName,
			success ={ res->
				params.success?.invoke(res)
			},
			fail = { err->
				params.fail?.invoke(err)
			},
			complete = { comp->
				params.complete?.invoke(comp)
			},
		)
	)
}

/**
 * Passes mime_types through unchanged and forwards success, fail and complete to the JSON object's
 * callbacks when they are set.
 */
fun chooseFileByJs(params: ChooseFileOptionsJSONObject){
	chooseFile(
		ChooseFileOptions(
			params.mime_types,
			success ={ res->
				params.success?.invoke(res)
			},
			fail = { err->
				params.fail?.invoke(err)
			},
			complete = { comp->
				params.complete?.invoke(comp)
			},
		)
	)
}
