package com.cybevik.hailreports;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

/**
 * Downloads the text at params[0] and returns its lines, minus the first header line, in order.
 */
public class RetrieveCSV extends AsyncTask<String, String, String[]>{
	
	@Override
	protected String[] doInBackground(String... params){
		BufferedReader bufferReader;
		// Starts with 1000 slots and doubles before the last one fills, so at least one slot after
		// the last line read stays null.
		String[] lines = new String[1000];
		
		try{
			URL textUrl = new URL(params[0]);
			bufferReader = new BufferedReader(new InputStreamReader(textUrl.openStream()));
			// skip the header line
			bufferReader.readLine();
			String line;
			int i = 0;
			while ((line = bufferReader.readLine()) != null){
				if (i == lines.length - 1) {
					lines = Arrays.copyOf(lines, lines.length * 2);
				}
				lines[i] = line;
				i++;
			}
			bufferReader.close();
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return lines;
	}
	
	protected void onPreExecute(String[] result){
		super.onPostExecute(result);
	}
}
