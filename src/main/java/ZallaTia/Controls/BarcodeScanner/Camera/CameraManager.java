package ZallaTia.Controls.BarcodeScanner.Camera;

public class CameraManager 
{
}
