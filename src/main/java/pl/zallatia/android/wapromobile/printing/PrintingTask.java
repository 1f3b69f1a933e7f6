/*
 * Prints a list of selected documents off the UI thread, reporting start, progress, error and
 * success texts to a Handler, and bumps each document's print count after it prints. The caller
 * sets the handler, the document list, the connection and the PDF flag before execute, because
 * doInBackground reads them all. When the PDF flag is on, doInBackground collects one PDF path per
 * document in files, and onPostExecute merges them if needed and opens the result in another app.
 * An exception from the background run is kept in a field and handled on the UI thread instead.
 */
package pl.zallatia.android.wapromobile.printing;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.printing.export.PDFFileExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printer.IPrinter;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinter;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

public class PrintingTask extends AsyncTask<Object, Object, Object> {
	private static final String msgStartPrint = "Rozpoczęcie drukowania...";
	private static final String msgSuccessPrint = "Drukowanie zakończone powodzeniem.";
	private static final String msgDefaultErrorPrint = "Drukowanie nie powiodło się.\n";
	private static final String msgErrorWriteToFilePrint = "Błąd zapisu do pliku.";
	private static final String msgErrorSendBytesPrint = "Problem z połączeniem.";
	private static final String msgErrorUpdateDataBase = "Problem z zapisem do bazy.";
	private static final String msgPrintBodyNotDefined = "Wydruk dla tej drukarki nie jest zdefiniowany.";
	
	/**
	 * Filled with the 1-based document number and the list size, e.g. 'Dokument 2 z 5'.
	 */
	private static final String MsgSendingProgress = "Dokument %s z %s";
	
	
	private PrintOptionsBase _printoutOptions;
	
	private Handler _handler;

	private List<DocumentCube> _listCheckedDocuments = null;
	
	private PrinterConfiguration _printerConfig;
	private IConnection _connection;

	private boolean _startOtherPrintingApp = false;
	/**
	 * One slot per checked document, filled with the path plus '.pdf' only when another app is to
	 * open the printout.
	 */
	private String[] files;
	
	/**
	 * Set on the background thread and read in onPostExecute, where it takes the place of opening
	 * the PDF.
	 */
	private Exception _exceptionFromPrintProcess = null;

	
	public PrintingTask(PrintOptionsBase printoutOptions, PrinterConfiguration printerConfig){
		this._printoutOptions = printoutOptions;
		this._printerConfig = printerConfig;
	}

	@Override
	protected Object doInBackground(Object... arg0) {

		sendMessage(HandlerMessage.Start, msgStartPrint);
		
	try {
			IPrinter printer = PrinterFactory.getPrinter(_printerConfig, _printoutOptions.isPrintToFile());
			
			if (printer == null)
				throw new Exception("Brak drukarki dla procesu drukowania.");
			
			// Runs before any document is built, so DocumentPrintFactory gets options already
			// holding a thermal printer's end-line count.
			actualizePrintOptions(printer);
			
			// Printing to file leaves the printer without the connection.
			if (!_printoutOptions.isPrintToFile())
				printer.setConnection(_connection);
			
			boolean error = false;
			int index = 0;
			String printingFile = "";
			for (DocumentCube dc : _listCheckedDocuments) {
				PrintBase document = DocumentPrintFactory.getDocumentPrint(dc.getDocumentId(), dc.getDocumentType(), _printoutOptions, printer.getPageSize());
				
				// A document with no layout for this printer stops the whole run; documents before
				// it stay printed and counted.
				if (document == null) {
					sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgPrintBodyNotDefined);
					return null;
				}
				
				index++;
				sendMessage(HandlerMessage.Progress, String.format(MsgSendingProgress, String.valueOf(index),_listCheckedDocuments.size()));
				
				try{
					if(!printer.print(document, _printoutOptions, dc.getFilePath()))
						error = true;
					else
						error = false;
					
						// The path is recorded even when print returned false; files uses index -
						// 1 because index was already incremented.
						printingFile = dc.getFilePath();
						if (_startOtherPrintingApp) {
							files[index - 1] = dc.getFilePath() + ".pdf";
							printingFile = printingFile + ".pdf";
						}
				}
				catch(FileNotFoundException ex){
					sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorWriteToFilePrint);
					return null;
				}
				
				// A failed print ends the loop, and error stays true so no success message
				// follows.
				if(error) {
					sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorSendBytesPrint);
					break;
				}
				else{
					AfterPrintSuccess(dc.getDocumentType(), dc.getDocumentId());
				}
				
			}
			
			if (!error)
			{				
				// Shows the last recorded path; an empty document list still reports success with
				// an empty path.
				sendMessage(HandlerMessage.Success, msgSuccessPrint + "\n\n" + printingFile);				
			}
			
		} catch (Exception e) {
			sendMessage(HandlerMessage.Error, msgDefaultErrorPrint);
			_exceptionFromPrintProcess = e;
		}
		return null;
	}
	
	private void actualizePrintOptions(IPrinter printer) {
		if (printer instanceof ThermalPrinter) {
			_printoutOptions.setCountEndEmptyLine(((ThermalPrinter)printer).getmCountEndLine());
		}
    }

	@Override
	protected void onPostExecute(Object result) {
		
		// Runs on the UI thread; a stored exception is reported and no PDF is opened.
		if(_exceptionFromPrintProcess != null)
			ExceptionHandler.handleException(_exceptionFromPrintProcess);
		else if (_startOtherPrintingApp) {
			try {
				WaproMobileApplication application = Application.getInstance().getApplication();

				String fileName = Configuration.getFullPathForFileToWrite("temp_printout.pdf");

				// Several PDFs are merged into temp_printout.pdf; a single one is opened directly.
				if (files.length > 1)
					PDFFileExporter.mergePDFFiles(files, fileName);
				else
					fileName = files[0];

				Log.d("PRINTING", "fileName=\"" + fileName + "\"");

				File privateFile = new File(fileName);
				// The content URI uses the authority package name plus '.provider', and the read
				// grant flag below lets the viewer open it.
				Uri fileURI = FileProvider.getUriForFile(_printerConfig.getContext(),
						_printerConfig.getContext().getApplicationContext().getPackageName() + ".provider",
						privateFile);

				Intent intentOpen = new Intent(Intent.ACTION_VIEW);
				intentOpen.setDataAndType(fileURI, "application/pdf");
				intentOpen.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				// NEW_TASK is needed because the activity is started from the application rather
				// than from an activity.
				intentOpen.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				PackageManager pm = application.getPackageManager();
				List<ResolveInfo> printingApps = pm.queryIntentActivities(intentOpen, 0);
				// Nothing is started, and nothing reported, when no installed app handles PDFs.
				if (!printingApps.isEmpty())
					application.startActivity(intentOpen);

			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
		
		super.onPostExecute(result);
	}
	
	
	/**
	 * Receipts and invoices count only on the KPosnetThermal printer type, invoices also needing
	 * the fiscal option for FV; the listed warehouse, order and offer types always count, Kp and
	 * Kw go through FinancialDocument, and other types are left alone. A database failure is
	 * reported but the print loop goes on.
	 */
	private void AfterPrintSuccess(Integer documentType, Integer documentId){

		try{
		switch(DocumentType.getType(documentType))
		{
			case Paragon:
				if (_printoutOptions.getPrinterType() == PrinterType.KPosnetThermal) {
					Document doc = Document.find(documentId);
					if (doc != null)
						doc.UpdatePrintCount();
				}
				break;
			case Faktura: {
				if (_printoutOptions.getPrinterType() == PrinterType.KPosnetThermal) {
				Document doc = Document.find(documentId);
				if (doc != null && _printerConfig.getFiscalOptionsForFV()) 
					doc.UpdatePrintCount();
				}
				break;
			}
			case Wz:
			case Mw:
			case Su:
			case ZamowienieOdb:
			case ZamowienieDost:
			case Offer:{
			       Document doc = Document.find(documentId);
			       if (doc != null) 
			    	   doc.UpdatePrintCount();
			       break;
			}
			case Kp:
			case Kw:{
			       FinancialDocument doc = FinancialDocument.find(documentId);
			       if (doc != null) 
			    	   doc.UpdatePrintCount();
			       break;
			}
		}
		}
		catch(Exception ex){
			sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorUpdateDataBase);
			ex.printStackTrace();
		}
	}
	
	private void sendMessage(HandlerMessage messageType, String text) {
		// The message's what is the type's value, and the text travels under the key 'TEXT'.
		Message msg = _handler.obtainMessage(messageType.getValue());
		Bundle bundle = new Bundle();

		bundle.putString("TEXT", text);

		msg.setData(bundle);

		_handler.sendMessage(msg);
	}
	
	/**
	 * Must be called before execute, since it also sizes files to the list.
	 */
	public void setListCheckedDocuments(List<DocumentCube> value) {
			_listCheckedDocuments = value;
			files = new String[value.size()];
	}
	
	public void setStartOtherPrintingApp(boolean value) {
		this._startOtherPrintingApp = value;
	}

	public void setHandler(Handler handler) {
		this._handler = handler;
	}
	
	public void setConnection(IConnection connection) {
		this._connection = connection;
	}
	
}
