package ar.com.daldatix.simplealarm.utils

import android.content.Context
import android.net.Uri
import android.util.Log
import ar.com.daldatix.simplealarm.ErrorLogger
import ar.com.daldatix.simplealarm.ringtone.RingtoneNames
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object FileUtil {

    @JvmStatic
    fun copyFileToInternalStorage(context: Context, uri: String): Uri? {
        Log.i("FileUtil", "copyFileToInternalStorage: ")

        val outputDir =
            File(context.filesDir, "own_sounds") //directory

        if (!outputDir.exists()) {
            outputDir.mkdir() //create directory
        }

        var outputFile: File? = null

        try {

            //Getting the fileName from the uri
            outputFile = File(
                outputDir,
                RingtoneNames.fileName(
                    context, uri
                )
            ) //name of the file to create in the dir

            //The file has to stay directly inside the directory
            if (outputFile.canonicalFile.parentFile != outputDir.canonicalFile) {
                // A name like "../x" resolves outside own_sounds, so it is refused before anything
                // is written.
                return null
            }

            //Using the FileDescriptor to open an Input Stream
            val pfd = context.contentResolver.openFileDescriptor(Uri.parse(uri), "r")

            // A null descriptor returns null before any file is created. The descriptor is closed
            // once the copy has ended, and a failed copy returns null.
            pfd?.use {
                val fd = pfd.fileDescriptor
                val inStream = FileInputStream(fd)
                val copied = runBlocking {
                    copyInputStreamToFile(
                        outputFile!!, inStream
                    ) //function to read inputstream and write to newly created file
                }
                if (!copied) return null
            } ?: return null

        } catch (e: Exception) {
            // Any failure in naming, resolving or opening the uri is logged and yields null.
            ErrorLogger.log(e, true)

            return null
        }

        Log.i("FileUtil", "copyFileToInternalStorage: return " + Uri.fromFile(outputFile))

        return Uri.fromFile(outputFile) //path of the new file
    }

    /**
     * Errors are logged rather than thrown, and both streams are closed afterwards. Returns
     * whether the whole stream was copied.
     */
    private suspend fun copyInputStreamToFile(
        file: File,
        inputStream: InputStream,
    ): Boolean = withContext(Dispatchers.IO) {
        //copies the input stream into the given file in a separate coroutine
        var copied = false

        launch {

            var out: OutputStream? = null

            try {
                try {
                    // An existing file with the same name is truncated and overwritten.
                    out = FileOutputStream(file)
                    val buf = ByteArray(2048)
                    var len: Int
                    // read returns -1 at end of stream, which ends the loop.
                    while (inputStream.read(buf).also { len = it } > 0) {
                        out.write(buf, 0, len)
                    }
                    copied = true
                } catch (e: Exception) {
                    ErrorLogger.log(e, true)
                } finally {
                    try {
                        out?.close()
                        inputStream.close()
                    } catch (e: IOException) {
                        ErrorLogger.log(e, true)
                    }
                }
            } catch (e: Exception) {
                ErrorLogger.log(e, true)
            }
        }.join()

        copied
    }
}
