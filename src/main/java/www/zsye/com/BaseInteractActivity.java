/*
 * Abstract activity base with callbacks that take a BaseModel: subclasses must implement
 * onSuccess, onFail shows the model's error message as a toast, and onCancel does nothing.
 */
package www.zsye.com;

import www.zsye.com.obj.BaseModel;

public abstract class BaseInteractActivity extends BaseActivity {
	
	public BaseInteractActivity(int id){
		super(id);
	}
	public BaseInteractActivity(int id,boolean hasTitle){
		super(id,hasTitle);
	}
	public abstract void onSuccess(BaseModel res);

	public void onFail(BaseModel res) {
		showToast(res.getError_msg());
	}
	public void onCancel(BaseModel res) {
		
	}
	
}
