# Stand-in for WLST's offline commands (weblogic.WLST offline mode): each command hands on to one
# standin.wlst.OfflineSession (_session, set by WLSTInterpreter); cmo is the bean of the current
# folder, whose setX(v)/getX()/isX() set and read its attribute X. Loaded into every WLSTInterpreter.
import weblogic

true = True
false = False
cmo = None

class _Cmo(object):
    def __init__(self, bean):
        self.__dict__['_bean'] = bean

    def __getattr__(self, name):
        bean = self.__dict__['_bean']
        if name.startswith('set') and len(name) > 3:
            return lambda value: _session.setOn(bean, name[3:], value)
        if name.startswith('get') and len(name) > 3:
            return lambda: _session.getOn(bean, name[3:])
        if name.startswith('is') and len(name) > 2:
            return lambda: _session.getOn(bean, name[2:])
        raise AttributeError(name)

def _at(bean):
    global cmo
    cmo = _Cmo(bean) if bean is not None else None
    return cmo

def readTemplate(templateFileName):
    return _at(_session.readTemplate(templateFileName))

def addTemplate(templateFileName):
    _session.addTemplate(templateFileName)

def readDomain(domainDirName):
    return _at(_session.readDomain(domainDirName))

def cd(path):
    return _at(_session.cd(path))

def set(attrName, value):
    _session.set(attrName, value)

def get(attrName):
    return _session.get(attrName)

def create(name, childMBeanType):
    return _Cmo(_session.create(name, childMBeanType))

def assignAll(sourceType, destType, destName):
    _session.assignAll(sourceType, destType, destName)

def getDatabaseDefaults():
    _session.getDatabaseDefaults()

def writeDomain(domainDir):
    _session.writeDomain(domainDir)

def updateDomain():
    _session.updateDomain()

def closeTemplate():
    _session.closeTemplate()
    _at(None)

def closeDomain():
    _session.closeDomain()
    _at(None)
