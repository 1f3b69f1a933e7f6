package ZallaTia.Controls.BarcodeScanner;

public interface ICaptureActivity 
{
}
