/*
 * Prints a list of chosen documents on a fiscal printer in the background and reports each stage
 * to a UI Handler. Each message's what is a HandlerMessage value, and its text is stored under the
 * bundle key TEXT. The caller builds the task with a printer configuration, then sets the handler,
 * document list and connection before execute, because doInBackground reads all three. Documents
 * go one by one through a single FiscalDocumentPrint. Each success raises that document's print
 * count in the database, and the first failed print stops the run.
 */
package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.FileNotFoundException;
import java.util.List;

import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterModel;
import pl.zallatia.android.wapromobile.printing.PrinterProtocol;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.prints.FiscalDocumentPrint;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

public class FiscalPrintingTask extends AsyncTask<Object, Object, Object> 
{	
	private static final String msgDefaultErrorPrint = "Drukowanie nie powiodło się.\n";
	private static final String msgSuccessPrint = "Drukowanie zakończone powodzeniem."; 
	private static final String msgStartPrint = "Rozpoczęcie drukowania...";
	private static final String MSG_ONLY_POSNET = "Do wydruków faktur niezbędny jest protokół Posnet";
	private static final String MSG_ONLY_THERMAL = "Do wydruków faktur niezbędny jest protokół THERMAL"; 
	private static final String MsgSendingProgress = "Dokument %s z %s";
	private static final String msgErrorUpdateDataBase = "Problem z zapisem do bazy.";
	
	/**
	 * Documents to print, in list order; the list's size is the total shown in progress messages.
	 */
	private List<DocumentCube> _listCheckedDocuments = null;
	private Handler _handler = null;
	private IConnection _connection = null;
	private PrinterConfiguration _printerConf;
	private PrinterProtocol _protocol;
			
	public FiscalPrintingTask(PrinterConfiguration printerConf) 
	{		
		_printerConf = printerConf;
		// The protocol is resolved once here, so later changes to the configuration's protocol
		// field are not seen by this task.
		_protocol = PrinterProtocol.getType(printerConf.getPrinterProtocol());
	}

	
	@Override
	protected Object doInBackground(Object... params) 
	{
		boolean errorPrint = false;
		// Start is sent before anything else, even when the list is empty.
		sendMessage(HandlerMessage.Start, msgStartPrint);
		
		try 
		{
			FiscalDocumentPrint fiscalPrint = new FiscalDocumentPrint(_connection, _protocol);
			
			boolean success = false;
			int counter = 0;
			// With an empty list the loop is skipped and errorPrint stays false, so Start is
			// followed directly by Success.
			int countOfDocuments = _listCheckedDocuments.size();
			
			for (DocumentCube document : _listCheckedDocuments) 
			{				
				counter++;
				// For example, the third of five documents produces "Dokument 3 z 5".
				sendMessage(HandlerMessage.Progress, String.format(MsgSendingProgress, String.valueOf(counter), countOfDocuments));
				
				try 
				{			
					// Only invoices sent to a KPosnetThermal printer go through the model and
					// protocol check; every other pair prints straight away.
					if (document.getDocumentType() == DocumentType.Faktura.getValue() && _printerConf.getPrinterType() == PrinterType.KPosnetThermal.getValue())
					{
						// Two model and protocol pairs are refused: an Error message is sent and
						// the task returns, so no Success is sent and the remaining documents are
						// not printed.
						if(_printerConf.getPrinterModel() == PrinterModel.Online.getValue() && _protocol.getValue() == 1)
						{
							sendMessage(HandlerMessage.Error, MSG_ONLY_POSNET);
							return null;
						}
						else if (_printerConf.getPrinterModel() == PrinterModel.Default.getValue() && _protocol.getValue() == 2)
						{
							sendMessage(HandlerMessage.Error, MSG_ONLY_THERMAL);
							return null;
						}
						else
						{
							success = fiscalPrint.print(document.getDocumentId());
						}						
					}
					else
					{
						success = fiscalPrint.print(document.getDocumentId());	
						
					}
				}
				catch (FileNotFoundException e) 
				{				
					// A missing file ends the whole task with only the default error text and no
					// detail from the printer.
					sendMessage(HandlerMessage.Error, msgDefaultErrorPrint);
					return null;
				}								
				
				errorPrint = !success;
				
				if (errorPrint) 
				{
					String errorInformation = null;
					// When the printer gives no message, an empty string is used, so the error
					// text is just the default line.
					if (fiscalPrint.getMessage() != null)
					{  
						errorInformation = fiscalPrint.getMessage();
					}
					else
					{
						errorInformation = "";
					}
					
					sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + errorInformation);
					// Stopping here leaves errorPrint true, which skips the Success message;
					// documents printed earlier keep their raised print counts.
					break;
				}
				else
				{					
					// Po pomyślnym wydrukowaniu dokumentu, aktualizuj licznik wydruków w db
					AfterPrintSuccess(document.getDocumentId());				
				}
				
				
				if(counter < countOfDocuments) //Czekamy tylko jeśli jeszcze wysyłamy i wysyłanie się powiodło
				{
					// The 5-second pause runs only between consecutive documents, so three
					// documents give two pauses, or 10 s. It blocks this background thread, and an
					// interruption falls through to the outer catch.
					Thread.sleep(5 * 1000);
				}
			}
			
			if (errorPrint == false)
			{
				sendMessage(HandlerMessage.Success, msgSuccessPrint);
			}
		}
		catch(Exception e)
		{
			// Any other exception, including one from the pause, is reported with its message
			// appended to the default error.
			sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + e.getMessage());
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Aktualizuje w db licznik wydruków dokumentu o podanym documentId
	 */
	private void AfterPrintSuccess(Integer documentId) 
	{
		try 
		{
			// A document that is not found is skipped silently. A database exception is reported
			// as an Error but swallowed, so printing continues and Success can still follow.
			Document dbDocument = Document.find(documentId);
			if (dbDocument != null) 
			{
				dbDocument.UpdatePrintCount();
			}
		} 
		catch (Exception e) 
		{
			sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorUpdateDataBase);
			e.printStackTrace();
		}
	}
	
	private void sendMessage(HandlerMessage type, String text) 
	{
		// Requires setHandler to have been called first. The message is posted to the handler's
		// thread, so it is handled after this call returns.
		Message msg = _handler.obtainMessage(type.getValue());
		Bundle bundle = new Bundle();
		bundle.putString("TEXT", text);
		msg.setData(bundle);

		_handler.sendMessage(msg);
	}
	
	public void setListCheckedDocuments(List<DocumentCube> listCheckedDocuments) 
	{
		_listCheckedDocuments = listCheckedDocuments;
	}
	
	public void setHandler(Handler handler) 
	{
		_handler = handler;
	}
	
	public void setConnection(IConnection connection) 
	{
		_connection = connection;
	}
}
