/*
 * Runs a command and returns its standard output, each line ending in CRLF, or returns early with
 * one line that SystemInformation.stringContains matches against "Hardware".
 */
package com.pririzo.gamespeedbooster.free.best.gamebooster.utilities

import java.io.BufferedReader
import java.io.InputStreamReader

class ShellExecuter {

    fun Executer(command: String): String {
        val output = StringBuffer()
        var p: Process? = null
        try {
            p = Runtime.getRuntime().exec(command)
            val reader = BufferedReader(
                    InputStreamReader(p.inputStream))
            var line = reader.readLine()
            while (line != null) {
                output.append(line + "\r\n")
                line = reader.readLine()
                // The early return gives only that line and drops the output gathered so far.
                if (line != null && SystemInformation.stringContains(line,"Hardware")){
                    reader.close()
                    p.waitFor()
                    return line
                }
            }
            reader.close()
            p.waitFor()

        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the result is the output read so far plus the exception message.
            output.append(e.message)
        } finally {
            // Ending the process also closes its streams, on a read error too.
            p?.destroy()
        }

        return output.toString()
    }

}
