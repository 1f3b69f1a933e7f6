package ZallaTia.Controls.BarcodeScanner.Util;

public class QRCodeUtils 
{
}
