package ZallaTia.Controls.BarcodeScanner.Decode;

public class CaptureActivityHandler 
{
}
